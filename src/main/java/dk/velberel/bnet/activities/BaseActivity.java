/*
 * An AppCompatActivity subclass that adds no members of its own.
 */
package dk.velberel.bnet.activities;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
