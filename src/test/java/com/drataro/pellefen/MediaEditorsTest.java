/*
 * Drives each media editor of the form "Site inspection" from start to finish under Robolectric.
 * openTheForm logs in, loads the form list and opens the form whose id is "2". Each test then taps
 * an item with tap and builds the editor from the intent that tap started with open. The test
 * feeds the editor the camera, gallery, picker, touch or page input it makes up itself, and hands
 * the editor's answer back to the form with handBack. Items are found by id in the form's private
 * listRowItem list, so positions, row values and view tags such as "layout", "iv" and "tv"
 * followed by the position all follow that list's order. Finished media land in the private
 * "medias" directory under names built from the clock to the second, which is why tests that make
 * two media call nextSecond between them.
 */
package com.drataro.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.pellefen.models.RowForm;
import com.pellefen.models.RowItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The media editors (photos, drawings, signature, audio, attachments, schema, image viewer), each opened
 * from its item of the form "Site inspection" and handed back to it; camera, gallery, microphone and file
 * pickers are the results the tests hand back.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEditorsTest {

    /**
     * JUnit rule run around every test; it provides the login behind the licence, the temporary
     * folder read at the end of the attachment test, and the StandIn helpers used throughout.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The form opened before each test; every helper below reads or drives this one instance.
     */
    private FormActivity form;
    /**
     * Private directory where the editors store finished media, each named by the item's value
     * plus an extension such as .jpg or .3gp.
     */
    private final File medias = StandIn.context().getDir("medias", Context.MODE_PRIVATE);

    /**
     * Grants the camera, audio and storage permissions before any editor starts, then opens form
     * "2" from the main screen's list.
     */
    @Before
    public void openTheForm() throws Exception {
        standIn.logInBehindTheLicence("alice", "alice-pass");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        PelleFenActivity main = Robolectric.buildActivity(PelleFenActivity.class).setup().get();
        // The list is loaded in the background, so the test waits for GettingListXmlDone before
        // reading rows; earlier, the loop below could find no row to click.
        main.refresh();
        StandIn.waitFor(() -> main.GettingListXmlDone);
        ListView forms = main.findViewById(R.id.listForm);
        for (int i = 0; i < forms.getCount(); i++)
            if ("2".equals(((RowForm) forms.getItemAtPosition(i)).id))
                forms.performItemClick(null, i, 0);
        form = StandIn.shown(Robolectric.buildActivity(FormActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
        // The title proves the click reached form "2" and not some other row.
        assertEquals("Site inspection", form.getTitle());
    }

    /**
     * Index of the item in the form's listRowItem, read by reflection; tags such as "layout3" or
     * "iv3" on the form's views are built from this index, so it links a row to its views. An
     * unknown id fails the test with the id as the message.
     */
    private int position(String itemId) {
        List<RowItem> rows = ReflectionHelpers.getField(form, "listRowItem");
        for (int i = 0; i < rows.size(); i++)
            if (itemId.equals(rows.get(i).id))
                return i;
        throw new AssertionError(itemId);
    }

    private RowItem row(String itemId) {
        // Looks the list up again on every call, so it sees the values the form wrote after
        // receiving a result.
        return ReflectionHelpers.<List<RowItem>>getField(form, "listRowItem").get(position(itemId));
    }

    /** Taps the item's row and returns the editor it asks a result from. */
    private IntentForResult tap(String itemId) {
        LinearLayout rows = form.findViewById(R.id.displayXml);
        // The clickable layout of an item is tagged "layout" plus its position inside displayXml.
        rows.findViewWithTag("layout" + position(itemId)).performClick();
        // Runs the tasks the click posted, so the editor has been started before the request is
        // read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(form).getNextStartedActivityForResult();
    }

    /** The editor on screen, its window focused (the drawing screens size their canvas then). */
    private static <T extends Activity> T open(Class<T> editor, IntentForResult request) {
        // Focus is given after setup because, as the comment above says, the drawing screens size
        // their canvas only then; without it the paint view would have no size to draw on.
        return Robolectric.buildActivity(editor, request.intent).setup().windowFocusChanged(true).get();
    }

    /** What the editor returns, handed back to the form. */
    private Intent handBack(Activity editor, IntentForResult request) {
        // Every editor here answers with result code 1, and the same code is passed on to the
        // form, so an editor that finished any other way fails at this line.
        assertEquals(1, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // Passing the original request intent lets the form match the answer to the request code
        // it started the editor with.
        shadowOf(form).receiveResult(request.intent, 1, result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static File jpeg(File file, int width, int height) throws Exception {
        // The parent is created first so that the camera's output path can be written even when
        // its directory does not exist yet.
        file.getParentFile().mkdirs();
        // ImageIO runs on the plain JVM, so the test can make real JPEG files of any size; the
        // picture is all black.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static String size(File image) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, so no bitmap is built; e.g. a stored 768 by 384 photo
        // yields "768x384", and an unreadable file yields "-1x-1".
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), size);
        return size.outWidth + "x" + size.outHeight;
    }

    /** Taps a button of the dialog on screen. */
    private static void answer(int button) {
        // Acts on the most recent dialog shown, so it must be called right after the action that
        // opened that dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file the form's view of the item shows. */
    private String shown(String tag) {
        ImageView view = ((LinearLayout) form.findViewById(R.id.displayXml)).findViewWithTag(tag);
        // Robolectric's bitmap shadow records the path a bitmap was decoded from, so this returns
        // the absolute path of the file the form displays for the item.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
    }

    private static void nextSecond() throws InterruptedException {
        // Media names are made of the time to the second.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
    }

    /** A finger drawn across the view. */
    private static void stroke(View view) {
        // Goes down at (10,10), moves to (60,40) and lifts there over 20 ms of event time, which
        // leaves one line on the canvas.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    private String text(String tag) {
        // Reads the text the form shows in the TextView with this tag, such as "tv" plus the
        // position.
        return ((TextView) ((LinearLayout) form.findViewById(R.id.displayXml)).findViewWithTag(tag)).getText().toString();
    }

    /** The editor is closed without an answer: the form keeps the item as it was. */
    private void cancel(String itemId) {
        // Keeps the value from before the tap; the editor's request then gets RESULT_CANCELED with
        // no data, and the value must be unchanged.
        String before = row(itemId).value;
        IntentForResult request = tap(itemId);
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, row(itemId).value);
    }

    private static File file(String name, String content) throws Exception {
        // Made in the cache directory, outside medias, so that only a copy made by the editor can
        // end up among the stored media.
        File file = new File(StandIn.context().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /**
     * A cancelled camera adds nothing; a camera shot and a gallery pick each add a thumbnail; the
     * shot is then removed, so the answer keeps only the pick and lists the shot in mediaToDelete.
     */
    @Test
    public void twoPhotosAreAddedAndOneRemoved() throws Exception {
        int position = position("photos");
        IntentForResult request = tap("photos");
        PhotoActivity photos = open(PhotoActivity.class, request);
        LinearLayout container = photos.findViewById(R.id.container);

        photos.findViewById(R.id.photo).performClick();
        // A camera that returns RESULT_CANCELED must leave the container empty.
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, container.getChildCount());
        photos.findViewById(R.id.photo).performClick();
        IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
        // The camera writes where EXTRA_OUTPUT points, so the test writes a 2000 by 1000 JPEG at
        // that path itself before answering RESULT_OK.
        File shot = jpeg(new File(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), 2000, 1000);
        ExifInterface exif = new ExifInterface(shot.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The thumbnail starts with the tag "iv1" and later gets the media's name as its tag; the
        // test waits for that name, which it then uses as the stored file's name.
        StandIn.waitFor(() -> container.getChildCount() == 1 && !container.getChildAt(0).getTag().equals("iv1"));
        String taken = (String) container.getChildAt(0).getTag();

        nextSecond();
        photos.findViewById(R.id.gallery).performClick();
        IntentForResult gallery = shadowOf(photos).getNextStartedActivityForResult();
        // A 300 by 200 JPEG handed back as a file Uri, as a gallery would return it.
        File picked = jpeg(new File(StandIn.context().getCacheDir(), "picked.jpg"), 300, 200);
        shadowOf(photos).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The second thumbnail likewise starts as "iv2" and ends up tagged with its media name.
        StandIn.waitFor(() -> container.getChildCount() == 2 && !container.getChildAt(1).getTag().equals("iv2"));
        String chosen = (String) container.getChildAt(1).getTag();

        File stored = new File(medias, taken + ".jpg");
        // The 2000 by 1000 shot is stored at 768 by 384: the longer side ends at 768 and the 2:1
        // ratio is kept.
        assertEquals("768x384", size(stored));
        assertEquals("6", new ExifInterface(stored.getAbsolutePath()).getAttribute(ExifInterface.TAG_ORIENTATION));

        container.getChildAt(0).performClick();
        // The positive answer of the dialog the thumbnail opens removes that photo, as the
        // assertions below confirm.
        answer(AlertDialog.BUTTON_POSITIVE);
        photos.findViewById(R.id.button1).performClick();
        Intent result = handBack(photos, request);

        assertEquals(chosen, row("photos").value);
        // With the shot gone, the form's first image view shows the gallery pick from medias.
        assertEquals(new File(medias, chosen + ".jpg").getAbsolutePath(), shown("iv" + position));
        // The removed shot's file name, with its extension, is handed back in a serializable
        // ArrayList so the form can delete it.
        assertEquals(new ArrayList<>(List.of(taken + ".jpg")), result.getSerializableExtra("mediaToDelete"));
        cancel("photos");
    }

    /**
     * A camera result that reaches a recreated PhotoActivity must still add the shot, so the new
     * instance has to know where the camera wrote.
     */
    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsAdded() throws Exception {
        IntentForResult request = tap("photos");
        ActivityController<PhotoActivity> screen = Robolectric.buildActivity(PhotoActivity.class, request.intent).setup();
        screen.get().findViewById(R.id.photo).performClick();
        IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        jpeg(new File(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), 300, 200);

        // After recreation the shadow of the new instance has no record of the camera request, so
        // callOnActivityResult is given the request code directly.
        PhotoActivity photos = screen.recreate().get();
        LinearLayout container = photos.findViewById(R.id.container);
        shadowOf(photos).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        StandIn.waitFor(() -> container.getChildCount() == 1 && !container.getChildAt(0).getTag().equals("iv1"));
    }

    /**
     * Red and the thick line are chosen in the pen dialog, a stroke is drawn, and the saved
     * drawing becomes the item's value and image.
     */
    @Test
    public void aDrawingIsMadeOnThePlanWithTheChosenPenAndSaved() throws Exception {
        int position = position("sketch");
        IntentForResult request = tap("sketch");
        PaintActivity paint = open(PaintActivity.class, request);

        // The options menu entry opens the pen dialog; its colour and width views are clicked
        // before OK is pressed.
        shadowOf(paint).clickMenuItem(R.id.paintchoices);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        choices.findViewById(R.id.FFFF0000).performClick();
        choices.findViewById(R.id.thick_line).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The pen is read from the private mPaint field, since the choice only shows in how later
        // strokes are drawn.
        Paint pen = ReflectionHelpers.getField(paint, "mPaint");
        assertEquals(0xFFFF0000, pen.getColor());
        // The thick line sets a stroke width of 16.
        assertEquals(16f, pen.getStrokeWidth(), 0);
        stroke(paint.paintView);
        paint.findViewById(R.id.ok).performClick();
        String drawing = handBack(paint, request).getStringExtra("value");

        File saved = new File(medias, drawing + ".jpg");
        // The saved JPEG is 160 by 120, whatever the size of the stroke drawn on it.
        assertEquals("160x120", size(saved));
        assertEquals(drawing, row("sketch").value);
        assertEquals(saved.getAbsolutePath(), shown("iv" + position));
        cancel("sketch");
    }

    /**
     * The screen for several drawings opens its first PaintActivity by itself; the second comes
     * from drawingButton. The answer joins both names with ";" in the order they were drawn.
     */
    @Test
    public void twoDrawingsAreMadeInTheMultipleScreen() throws Exception {
        int position = position("sketches");
        IntentForResult request = tap("sketches");
        PaintMultipleActivity drawings = open(PaintMultipleActivity.class, request);
        for (int i = 0; i < 2; i++) {
            if (i > 0) {
                // Waits for a new second so the second drawing gets a name of its own.
                nextSecond();
                drawings.findViewById(R.id.drawingButton).performClick();
            }
            IntentForResult draw = shadowOf(drawings).getNextStartedActivityForResult();
            PaintActivity paint = open(PaintActivity.class, draw);
            stroke(paint.paintView);
            paint.findViewById(R.id.ok).performClick();
            // The paint screen's result code and intent are passed to the screen for several
            // drawings, as the system would pass them.
            shadowOf(drawings).receiveResult(draw.intent, shadowOf(paint).getResultCode(), shadowOf(paint).getResultIntent());
        }
        // The counter reads "( 2 )" once both drawings are in.
        assertEquals("( 2 )", ((TextView) drawings.findViewById(R.id.drawingTotal)).getText().toString());
        drawings.findViewById(R.id.button1).performClick();
        String[] names = handBack(drawings, request).getStringExtra("value").split(";");

        assertEquals(2, names.length);
        assertEquals(names[0] + ";" + names[1], row("sketches").value);
        // The form's first image view shows the last drawing, and the view tagged "2iv" shows the
        // first.
        assertEquals(new File(medias, names[1] + ".jpg").getAbsolutePath(), shown("iv" + position));
        assertEquals(new File(medias, names[0] + ".jpg").getAbsolutePath(), shown("2iv" + position));
        cancel("sketches");
    }

    @Test
    public void theSignatureIsDrawnAndSaved() throws Exception {
        int position = position("signature");
        IntentForResult request = tap("signature");
        SignatureActivity signature = open(SignatureActivity.class, request);
        // The stroke goes to the public mv view, the signature's drawing surface.
        stroke(signature.mv);
        signature.findViewById(R.id.ok).performClick();
        String signed = handBack(signature, request).getStringExtra("value");

        // The saved name starts with this fixed prefix.
        assertTrue(signed.startsWith("c1f2su7_"));
        assertEquals(signed, row("signature").value);
        assertEquals(new File(medias, signed + ".jpg").getAbsolutePath(), shown("iv" + position));
        cancel("signature");
    }

    @Test
    public void aVoiceNoteIsRecordedAndPlayedBack() throws Exception {
        // Every media player here reports 1000 ms of audio with no preparation delay, so a
        // playback ends one second after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        int position = position("voice");
        IntentForResult request = tap("voice");
        AudioActivity audio = open(AudioActivity.class, request);
        Button record = audio.findViewById(R.id.record);
        Button play = audio.findViewById(R.id.read);

        // The first click starts recording and the second stops it, after which the play button
        // appears.
        record.performClick();
        record.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(audio.getString(R.string.button_stop_play), play.getText().toString());
        // Two seconds cover the 1000 ms of playback, so the button goes back from its stop label
        // to its start label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(audio.getString(R.string.button_start_play), play.getText().toString());
        audio.findViewById(R.id.ok).performClick();
        String note = handBack(audio, request).getStringExtra("value");

        assertTrue(new File(medias, note + ".3gp").isFile());
        assertEquals(note, row("voice").value);
        // For audio the form shows a text, not an image, in the view tagged "tv" plus the
        // position.
        assertEquals(form.getString(R.string.form_audio_recorded), text("tv" + position));

        // Reopened once the copies for playback on the device's storage were cleared away, the note still plays.
        File copies = new File(Environment.getExternalStorageDirectory(), "PelleFenApp");
        // listFiles would throw here if the directory had never been made, and the delete below
        // succeeds only once every copy has been removed, so both steps prove the copies existed.
        for (File copy : copies.listFiles())
            copy.delete();
        assertTrue(copies.delete());
        // The play button is visible again after reopening, so the editor found the note through
        // its stored file in medias.
        audio = open(AudioActivity.class, tap("voice"));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.read).getVisibility());
        cancel("voice");
    }

    /**
     * Two files are attached, one from a path and one from a provider with no path; the first is
     * opened from its row. Both the attachments item and the single attachment item then carry the
     * provider file's content into the sent form.
     */
    @Test
    public void twoFilesAreAttachedAndOneIsOpened() throws Exception {
        int position = position("attachments");
        IntentForResult request = tap("attachments");
        AttachedActivity attached = open(AttachedActivity.class, request);
        LinearLayout container = attached.findViewById(R.id.container);
        attached.findViewById(R.id.choose_file).performClick();
        // A picker that returns RESULT_CANCELED adds nothing.
        shadowOf(attached).receiveResult(shadowOf(attached).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A file of the device, then one that a provider serves without a path (its stream tells of no byte available).
        Uri notes = Uri.parse("content://com.example.files/notes.txt");
        // The overridden available() returns 0 although the stream holds nine bytes, so the copy
        // must read the stream through to its end.
        shadowOf(attached.getContentResolver()).registerInputStreamSupplier(notes, () -> new ByteArrayInputStream("the notes".getBytes()) {
            @Override
            public synchronized int available() {
                return 0;
            }
        });
        for (Uri picked : new Uri[] { Uri.fromFile(file("report.pdf", "the report")), notes }) {
            attached.findViewById(R.id.choose_file).performClick();
            IntentForResult picker = shadowOf(attached).getNextStartedActivityForResult();
            // The picker is asked for with ACTION_GET_CONTENT.
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            // The row count before the result lets the wait below look for exactly one more row.
            int rows = container.getChildCount();
            shadowOf(attached).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
            StandIn.waitFor(() -> container.getChildCount() == rows + 1);
        }

        container.getChildAt(0).performClick();
        // On a row's dialog the negative answer opens the file with ACTION_VIEW instead of
        // removing it.
        answer(AlertDialog.BUTTON_NEGATIVE);
        Intent view = shadowOf(attached).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewed Uri points to a file that holds the report's text.
        assertEquals("the report", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
        attached.findViewById(R.id.button1).performClick();
        Intent result = handBack(attached, request);

        String[] names = result.getStringExtra("value").split(";");
        // The provider file was copied into medias under the second stored name, with all its
        // bytes, even though available() reported 0.
        assertEquals("the notes", new String(Files.readAllBytes(new File(medias, names[1]).toPath())));
        assertTrue(names[0].endsWith(".pdf"));
        // original_name keeps the files' own names in the order they were picked, while the stored
        // names differ; of those the test only checks that the first ends with .pdf.
        assertEquals("report.pdf;notes.txt", row("attachments").original_name);
        // Each attachment's original name is shown in a view tagged with its rank, starting at 1,
        // followed by "tv" and the position.
        assertEquals("report.pdf", text("1tv" + position));
        assertEquals("notes.txt", text("2tv" + position));
        // The cancel check covers the several-attachments item before the single one is tried.
        cancel("attachments");

        // The same provider file through the single attachment item, then the form is sent.
        nextSecond();
        IntentForResult single = tap("attachment");
        // The single item's picker answer goes straight to the form, with no editor screen in
        // between.
        shadowOf(form).receiveResult(single.intent, Activity.RESULT_OK, new Intent().setData(notes));
        StandIn.waitFor(() -> "notes.txt".equals(row("attachment").original_name));
        String attachment = row("attachment").value;
        ((EditText) form.findViewById(R.id.displayXml).findViewWithTag("et" + position("site"))).setText("Depot 4");
        IntentForResult signing = tap("signature");
        SignatureActivity signature = open(SignatureActivity.class, signing);
        stroke(signature.mv);
        signature.findViewById(R.id.ok).performClick();
        handBack(signature, signing);
        StandIn.prefs().edit().putBoolean("isSending", true).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a tap within a second is dropped
        form.findViewById(R.id.sendform).performClick();
        // Sending is run directly with the form as the context, and the server side writes what it
        // receives under "run/media/c1" in the rule's folder.
        PelleFenLibrary.sendAllForms(form);
        File received = new File(standIn.folder.getRoot(), "run/media/c1");
        assertEquals("the notes", new String(Files.readAllBytes(new File(received, names[1]).toPath())));
        // Both copies of the provider file reach the server with their content intact: the one
        // from the several-attachments item and the one from the single item.
        assertEquals("the notes", new String(Files.readAllBytes(new File(received, attachment).toPath())));
    }

    /**
     * The editor loads the bundled svg-edit page through the "Android" bridge, and its save stores
     * both an image and the page's JSON. Reopening sends that JSON back to the page unchanged.
     */
    @Test
    public void aSchemaIsEditedAndOpensAgainWithItsData() throws Exception {
        int position = position("diagram");
        IntentForResult request = tap("diagram");
        SchemaActivity schema = open(SchemaActivity.class, request);
        WebView page = schema.findViewById(R.id.webview);
        assertEquals("file:///android_asset/modules/svgedit-drataro/public/svg-editor.html?connector=android",
                shadowOf(page).getLastLoadedUrl());
        // What the page does: once loaded it asks for its data, then saves when the app asks it to.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // init and save are called by the test in the page's place, in the order the comment above
        // gives.
        SchemaAppInterface bridge = (SchemaAppInterface) shadowOf(page).getJavascriptInterface("Android");
        bridge.init();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh item has no saved data, so the page is started with a base64Input holding a JPEG
        // data URL.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:android_connector_init({\"base64Input\":\"data:image/jpeg;base64,"));
        schema.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK does not finish the editor; it asks the page to save, and the answer comes through
        // bridge.save.
        assertEquals("javascript:android_connector_do_save()", shadowOf(page).getLastLoadedUrl());
        File drawn = jpeg(new File(StandIn.context().getCacheDir(), "drawn.jpg"), 160, 120);
        // NO_WRAP keeps the base64 text free of line breaks, so the data URL inside the JSON
        // string stays on one line.
        String data = "{\"width\":160,\"height\":120,\"strokes\":[{\"color\":\"#ff0000\",\"width\":4,\"points\":[1,2,30,40]}],"
                + "\"base64Output\":\"data:image/jpeg;base64," + Base64.encodeToString(Files.readAllBytes(drawn.toPath()), Base64.NO_WRAP) + "\"}";
        // The save argument is a JSON object with the page's data as a string under "data", and
        // with the "edited" flag.
        bridge.save(new JSONObject().put("data", data).put("edited", true).toString());
        String saved = handBack(schema, request).getStringExtra("value");

        assertEquals(saved, row("diagram").value);
        // The JSON is stored as given, character for character, in drataroSchemaData.
        assertEquals(data, row("diagram").drataroSchemaData);
        assertEquals(new File(medias, saved + ".jpg").getAbsolutePath(), shown("iv" + position));

        request = tap("diagram");
        schema = open(SchemaActivity.class, request);
        page = schema.findViewById(R.id.webview);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        ((SchemaAppInterface) shadowOf(page).getJavascriptInterface("Android")).init();
        shadowOf(Looper.getMainLooper()).idle();
        // On reopening, the stored JSON is sent to the page as it is, in place of the base64Input
        // used for a new item.
        assertEquals("javascript:android_connector_init(" + data + ")", shadowOf(page).getLastLoadedUrl());
        // A cancel leaves the stored value as it was.
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(saved, row("diagram").value);
    }

    @Test
    public void aPhotoOpensFullSizeAndThePhotosArePagedThrough() throws Exception {
        // Three 40 by 30 photos are stored under these names, and the item's value is set to their
        // names joined by ";" on the form's own RowItem.
        List<String> names = List.of("c1f2pu7_20240301100000_000", "c1f2pu7_20240301100000_001", "c1f2pu7_20240301100000_002");
        for (String name : names)
            jpeg(new File(medias, name + ".jpg"), 40, 30);
        row("photos").value = String.join(";", names);
        PhotoActivity photos = open(PhotoActivity.class, tap("photos"));
        LinearLayout container = photos.findViewById(R.id.container);
        container.getChildAt(0).performClick();
        // The first thumbnail is removed, which leaves the photos at indexes 1 and 2, so container
        // child 1 is now the photo at index 2.
        answer(AlertDialog.BUTTON_POSITIVE);
        container.getChildAt(1).performClick();
        // The negative answer opens the full-size screen, whose intent is read from the
        // application's record of started activities.
        answer(AlertDialog.BUTTON_NEGATIVE);

        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TextView where = zoom.findViewById(R.id.Navigation_infos);
        WebView page = zoom.findViewById(R.id.webview);
        // The open photo is the last of the two left, so the counter reads "2 / 2" and next is
        // hidden.
        assertEquals("2 / 2", where.getText().toString());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(names.get(2) + ".jpg"));
        assertEquals(View.INVISIBLE, zoom.findViewById(R.id.next_btn).getVisibility());
        zoom.findViewById(R.id.prev_btn).performClick();
        // Going back shows the other remaining photo, "1 / 2", and hides previous at the first
        // one.
        assertEquals("1 / 2", where.getText().toString());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(names.get(1) + ".jpg"));
        assertEquals(View.INVISIBLE, zoom.findViewById(R.id.prev_btn).getVisibility());
    }
}
