/*
 * Shows one questionnaire passed in as the serializable extra "item" and lets the user answer yes
 * or no, with an optional comment. onCreate reads the item, wires the top bar's accept and cancel
 * buttons, finds the views and fills them from the model. Accept builds a PutQuestionaireAnswer
 * and sends it through VolleyFeedHandles; the screen finishes on success and shows a toast on
 * error. When attachments exist, the attachment icon opens a list of their names. The picked index
 * is kept in lastWhich so the download can be retried after a permission result.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.PutQuestionaireAnswer;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.models.questionaire.QuestionnaireAnswer;
import dk.velberel.bnet.questionaire.YesNoItem;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

import org.json.JSONObject;

public class QuestionaireActivity extends BaseActivity {
    /**
     * The attachment id is appended directly, so an attachment with Id 42 downloads from this base
     * followed by "42".
     */
    private final static String BASE_DOWNLOAD_URL = "https://api.kindergarten.example/attachment/";

    //model
    private Questionnaire questionaireItem;

    //views
    private MenuTopbar menuTop;
    private YesNoItem yesNoItem;
    private TextView header;
    private TextView info;
    private EditText comment;
    private ImageView attachmentView;

    private FileAttachmentDownloadManager attachmentManager;

    /**
     * -1 means no attachment has been picked yet; onRequestPermissionsResult checks for it before
     * retrying.
     */
    private int lastWhich = -1;

    private void buildDialog() {
        // setupDownload uses the dialog position as an index into getAttachments(), so it depends
        // on these names following that array's order.
        final List<String> fileNames = attachmentManager.getFileNames(questionaireItem.getAttachments());

        //create a dialog
        ViewUtils.createAndShowStringDialog(QuestionaireActivity.this, getString(R.string.questionaire_dialog_download_file), fileNames, new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(int which) {
                // The index is stored before the download starts so that a permission prompt
                // raised during the download can retry the same file.
                lastWhich = which;

                setupDownload(which);
            }
        });
    }

    private PutQuestionaireAnswer getAnswer() {
        final PutQuestionaireAnswer answer = new PutQuestionaireAnswer();

        // The comment text comes straight from the field, which setupViews clears when the
        // questionnaire does not allow comments.
        answer.Answer = yesNoItem.getAnswer();
        answer.text = comment.getText().toString();
        answer.ChildId = questionaireItem.getUserId();

        return answer;
    }

    private void initTopbar() {
        // The buttons are wired only when an item was passed; onCreate skips setupViews likewise.
        if (questionaireItem != null) {
            menuTop = findViewById(R.id.activity_questionaire_activity_top);
            menuTop.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
                @Override
                public void onMenuRightClick() {
                    sendData();
                }
            }, MenuTopbar.MenuButtonType.ACCEPT);

            menuTop.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
                @Override
                public void onMenuLeftClick() {
                    finish();
                }
            }, MenuTopbar.MenuButtonType.CANCEL);
        }
    }

    private void initViews() {
        yesNoItem = findViewById(R.id.activity_questionaire_yes_no);
        header = findViewById(R.id.activity_questionaire_header);
        comment = findViewById(R.id.activity_questionaire_comment);
        info = findViewById(R.id.activity_questionaire_info);
        attachmentView = findViewById(R.id.activity_questionaire_attachments);
    }

    private void sendData() {
        // Only the accept button reaches this method, and that button is wired only when
        // questionaireItem is non-null.
        new VolleyFeedHandles(this).putQuestionaireAnswer(questionaireItem.Id, getAnswer(), new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject data) {
                finish();
            }

            @Override
            public void onError(String error, int statusCode) {
                Toast.makeText(QuestionaireActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Start the actual downloading
     */
    private void setupDownload(int which) {
        // which comes from the dialog or from lastWhich and must be a valid index into
        // getAttachments().
        final BaseAttachment attachment = questionaireItem.getAttachments()[which];
        final String downloadUrl = BASE_DOWNLOAD_URL + attachment.Id;

        attachmentManager.downloadFileAndLaunch(attachment, downloadUrl);
    }

    private void setupViews() {
        // Expects Profile to hold a child whose id matches the item's user id; that child's image
        // is shown in the yes/no view.
        yesNoItem.init(Profile.getInstance().getChildById(questionaireItem.getUserId()).profileImageUrl);

        attachmentManager = new FileAttachmentDownloadManager(this);

        // Question holds HTML and is shown as trimmed plain text. Title is used only when Question
        // is null, and with both null the header keeps its layout text.
        if (questionaireItem.Question != null) {
            final String headerText = Html.fromHtml(questionaireItem.Question).toString().trim();

            header.setText(headerText);
        } else if (questionaireItem.Title != null) {
            header.setText(questionaireItem.Title);
        }

        if (questionaireItem.ContentHtml != null) {
            info.setText(Html.fromHtml(questionaireItem.ContentHtml));
        }

        final QuestionnaireAnswer answer = questionaireItem.Answer;
        if (answer != null) {
            comment.setText(answer.Comment);

            // A stored answer of 1 means yes; any other value selects no.
            yesNoItem.setYes(questionaireItem.Answer.Answer == 1);
        }

        // When comments are off, the field is hidden and a prefilled comment is cleared, so
        // getAnswer picks up none.
        if (questionaireItem.UserComment) {
            comment.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
            comment.setText(null);
        }

        // With a null or empty attachment array, the icon keeps its layout visibility and gets no
        // click handler.
        if (questionaireItem.getAttachments() != null && questionaireItem.getAttachments().length != 0) {
            attachmentView.setVisibility(View.VISIBLE);

            attachmentView.setOnClickListener(view -> buildDialog());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionaire);

        final Bundle b = getIntent().getExtras();
        // Missing extras or a missing item leave questionaireItem null; the screen then only finds
        // its views, with no buttons wired and no content filled.
        this.questionaireItem = b != null ? (Questionnaire) b.getSerializable("item") : null;

        initTopbar();
        initViews();
        if (questionaireItem != null) setupViews();
    }

    /**
     * Called after a permission request made while downloading; restarts the last selected download once granted.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //restart the last selected download
        if (lastWhich != -1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) setupDownload(lastWhich);
    }
}
