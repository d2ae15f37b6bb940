/*
 * Robolectric tests of QuestionaireActivity. They cover how it shows a Questionnaire passed as the
 * "item" extra, how it sends the answer to a local ApiServer, how it handles a refused answer, and
 * how it downloads a picked attachment once the storage permission is granted. Each test gets a
 * new instance, and so a new server and a fresh item. The constructor adds child 5 to the shared
 * Profile and points the api_url preference at the server.
 */
package dk.velberel.bnet;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static dk.velberel.bnet.NemIdActivityTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.velberel.bnet.activities.quickmenu.QuestionaireActivity;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.models.questionaire.QuestionnaireAnswer;
import dk.velberel.bnet.questionaire.YesNoItem;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionaireActivityTest {
    private final ApiServer server = new ApiServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Questionnaire item = new Questionnaire();

    public QuestionaireActivityTest() throws IOException {
        final Profile.Child child = new Profile.Child();
        // The child's Id and the item's UserId are both 5, so the sent answer's ChildId must be 5.
        child.Id = item.UserId = 5;
        Profile.getInstance().children.add(child);
        // Id 7 becomes part of the PUT path /questionnaire/7/answer and is the key the server
        // stores the answer under.
        item.Id = 7;
        // This defaults to true; the first test sets it to false to check that the comment field
        // is hidden.
        item.UserComment = true;
        setApi(server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * VolleyFeedHandles reads this preference on each call, so setting it before launch decides
     * where the answer goes.
     */
    private void setApi(String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_url", url).commit();
    }

    /**
     * setup drives the activity through create, start and resume with the item as its "item"
     * extra.
     */
    private QuestionaireActivity launch() {
        return Robolectric.buildActivity(QuestionaireActivity.class, new Intent(app, QuestionaireActivity.class).putExtra("item", item)).setup().get();
    }

    /**
     * Child 1 of the top bar is MenuTopbar's right button, since the right button is added after
     * the left one.
     */
    private static void accept(QuestionaireActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.activity_questionaire_activity_top)).getChildAt(1).performClick();
    }

    @Test
    public void showsTheQuestionnaireAndOpensWithoutOne() {
        // The header is expected to show this HTML as plain text, without the tags and the
        // trailing newline.
        item.Question = "<p><b>Trip to the zoo?</b></p>\n";
        item.Title = "Zoo";
        item.Answer = new QuestionnaireAnswer();
        item.Answer.Answer = 1;
        item.UserComment = false;
        final QuestionaireActivity activity = launch();

        // The stored Answer 1 must come back as a preselected Yes.
        assertEquals("Trip to the zoo?", ((TextView) activity.findViewById(R.id.activity_questionaire_header)).getText().toString());
        assertEquals(1, ((YesNoItem) activity.findViewById(R.id.activity_questionaire_yes_no)).getAnswer());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_questionaire_comment).getVisibility());
        // Launching with no "item" extra must not finish the activity.
        assertFalse(Robolectric.buildActivity(QuestionaireActivity.class).setup().get().isFinishing());
    }

    @Test
    public void acceptSendsTheAnswerAndCloses() throws Exception {
        final QuestionaireActivity activity = launch();
        ((YesNoItem) activity.findViewById(R.id.activity_questionaire_yes_no)).setYes(false);
        ((TextView) activity.findViewById(R.id.activity_questionaire_comment)).setText("We come at 9");
        accept(activity);

        // The PUT goes over a real socket, so the test waits until the activity closes.
        await(activity::isFinishing);
        // Answer is 0 because No was chosen; text and ChildId come from the comment field and
        // child 5.
        final JSONObject answer = server.answers.get(7);
        assertEquals(0, answer.getInt("Answer"));
        assertEquals("We come at 9", answer.getString("text"));
        assertEquals(5, answer.getInt("ChildId"));
    }

    @Test
    public void refusedAnswerKeepsTheScreenOpen() throws Exception {
        // With the "refused/" prefix the path matches no server context, so HttpServer answers 404
        // and Volley takes the error path.
        setApi(server.url() + "refused/");
        final QuestionaireActivity activity = launch();
        accept(activity);

        // The toast appears only after Volley's error callback, so the test waits for it.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        // After a refusal the screen must stay open so the user can retry.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadsThePickedAttachmentOnceAllowedAndOpensIt() {
        // The second attachment, with Id 42, is the one picked later; the first keeps the default
        // Id 0.
        item.Attachments = new BaseAttachment[]{new BaseAttachment(), new BaseAttachment()};
        item.Attachments[0].FileName = "menu.pdf";
        item.Attachments[1].Id = 42;
        item.Attachments[1].FileName = "trip.pdf";
        final QuestionaireActivity activity = launch();
        // Clicking the attachments view opens a list dialog of the file names in order.
        activity.findViewById(R.id.activity_questionaire_attachments).performClick();
        final var dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[]{"menu.pdf", "trip.pdf"}, dialog.getItems());
        // Index 1 selects trip.pdf.
        dialog.clickOnItem(1);

        final DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        final var asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Robolectric grants no permission by default, so the first attempt only asks and queues
        // nothing.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // A result of 0 is PERMISSION_GRANTED, which makes the activity try the download again.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});

        assertEquals(1, shadowOf(downloads).getRequestCount());
        final var request = shadowOf(shadowOf(downloads).getRequest(0)); // Robolectric numbers downloads from 0
        // The download URL ends with attachment/ followed by the picked attachment's Id 42.
        assertEquals("https://api.kindergarten.example/attachment/42", request.getUri().toString());

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and broadcasting completion for id 0 triggers
        // FileAttachmentDownloadManager's receiver.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling the main looper delivers the broadcast so the receiver can start the viewer.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file lands in the public Downloads folder under its own name.
        assertTrue(view.getData().toString().endsWith("/Download/trip.pdf"));
        // The type comes from the pdf extension.
        assertEquals("application/pdf", view.getType());
    }
}
