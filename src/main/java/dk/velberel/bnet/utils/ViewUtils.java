/*
 * Shows a titled list dialog of the strings and reports the tapped row's zero-based index through
 * StringDialogResponds. Tapping a row also closes the dialog.
 */
package dk.velberel.bnet.utils;

import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

public class ViewUtils {
    public interface StringDialogResponds {
        void onItemSelected(int which);
    }

    public static void createAndShowStringDialog(Context context, String title, List<String> items, final StringDialogResponds responds) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), (dialog, which) -> responds.onItemSelected(which))
                .show();
    }
}
