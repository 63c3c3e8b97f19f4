/*
 * Exercises DrataroLibrary and PelleFenLibrary helpers on files written into the app's private
 * directories and against a local HTTP server. serve starts that server and stores its address as
 * the serverUrl preference along with a token, so that library calls reaching it go there;
 * stopServer shuts it after each test. Each test writes its inputs, calls one library entry point,
 * and then checks files, preferences or PelleFenLibrary.currentUser. The cases cover parsing an
 * input definition, deleting an answer with its media, a token-expired reply, unpacking a
 * definitions zip, and reading colours from a login reply.
 */
package com.drataro.pellefen.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pellefen.models.RowItem;
import com.pellefen.models.UserModel;
import com.pellefen.sqlite.DbHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The helpers' rules, through the app's own callers. */
@RunWith(RobolectricTestRunner.class)
public class DrataroLibraryTest {

    /**
     * The Robolectric application context; every file, directory and preference call in these
     * tests goes through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that never call serve, which is why stopServer checks it.
     */
    private HttpServer server;

    /** Serves every POST with the answer made from the request body; the app points at it. */
    private void serve(Function<String, byte[]> answer) throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back through getAddress
        // for the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context at "/" matches every request path, so one handler serves "/push" and any other
        // path alike.
        server.createContext("/", (HttpExchange exchange) -> {
            // The whole request body is decoded as UTF-8 and passed to answer, so a test can
            // choose its reply from the posted fields, as the zip test does.
            byte[] body = answer.apply(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The headers must go out before the body; giving the exact length lets the client
            // read the reply to its end.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // commit writes synchronously, so the URL and the token "T" are stored before the library
        // call reads them.
        DrataroLibrary.getSharedPreferences(context).edit()
                .putString("serverUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .putString("token", "T").commit();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    /**
     * Overwrites any existing content and returns the same file so that a test can create and keep
     * it in one line.
     */
    private static File write(File file, String content) throws IOException {
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void anInputDefinitionReadsItsAttributesAndAnAbsentOneAsEmpty() throws IOException {
        // The slider's default "xl" is not among its items, and the choice's item "b" has no
        // label, which sets up the fallbacks checked below.
        File definition = write(new File(context.getFilesDir(), "form3c1u7.xml"), "<formid id=\"3\"><form>"
                + "<input id=\"size\" type=\"slider\" subtype=\"text\" caption=\"Size\" items=\"s:Small;m:Medium\" default=\"xl\"/>"
                + "<input id=\"pick\" type=\"choice\" caption=\"Pick\" items=\"a:A;b\" default=\"b\"/></form></formid>");

        // Each lookup parses the file again through getDocumentXml and picks the input by its id
        // attribute.
        RowItem slider = PelleFenLibrary.getInputDefinition(DrataroLibrary.getDocumentXml(definition), "size");
        assertEquals("Size", slider.caption);
        assertEquals("", slider.regex);
        assertEquals("s", slider.defaut); // a default that is not one of the items falls back to the first
        RowItem choice = PelleFenLibrary.getInputDefinition(DrataroLibrary.getDocumentXml(definition), "pick");
        // Item "a" is not the default "b", so it must be left unchecked.
        assertFalse(choice.alChoiceList.get(0).check);
        assertEquals(1, choice.alChoiceList.get(1).order); // first of the selected codes
        assertEquals("b", choice.alChoiceList.get(1).label); // an item without a label shows its code
    }

    @Test
    public void deletingAnAnswerDeletesTheMediaThatItsFormListsAndNoOther() throws IOException {
        File medias = context.getDir("medias", Context.MODE_PRIVATE);
        File listed = write(new File(medias, "p1.jpg"), "x");
        File other = write(new File(medias, "p2.jpg"), "x");
        // The answer's mediaList names only p1.jpg, so p2.jpg shows that unlisted media survive
        // the deletion.
        File answer = write(new File(context.getDir("formok", Context.MODE_PRIVATE), "c1f3u7_1.xml"),
                "<formid><form id=\"3\" customer=\"1\" user=\"7\" mediaList=\"p1.jpg\"><a>1</a></form></formid>");

        PelleFenLibrary.deleteFormDataFile(answer, true, context);

        assertFalse(answer.exists());
        assertFalse(listed.exists());
        assertTrue(other.exists());
    }

    @Test
    public void aTokenExpiredAnswerIsReturnedAndNotSavedInTheFile() throws IOException {
        // The server answers every request with the token-expired text, whatever was posted.
        serve(request -> "tokenexpiredorbad".getBytes(StandardCharsets.UTF_8));
        // The output file starts out with known content, so the test can show that the reply was
        // not written into it.
        File out = write(new File(context.getFilesDir(), "formData.xml"), "<old/>");

        String answer = PelleFenLibrary.sendPostHttp(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/push",
                PelleFenLibrary.initPairsWithVersionApp(context), out);

        assertEquals("tokenexpiredorbad", answer);
        assertEquals("<old/>", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aDefinitionsZipIsUnpackedFlatAndItsFormsInstalled() throws IOException {
        // The archive holds the forms list, an external lists file, and a definition inside a
        // defs/ folder, which must end up directly in the "form" directory.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            String[][] entries = { { "formsList.xml", "<forms><form id=\"3\" update_time=\"2024-01-02 10:00:00\" deleted=\"N\"/></forms>" },
                    { "externalListList.xml", "<lists/>" }, { "defs/form3c1u7.xml", "<formid id=\"3\"/>" } };
            for (String[] entry : entries) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // Only a request whose body mentions update_time_list gets the zip; every other request
        // gets the fixed bytes instead.
        serve(request -> request.contains("update_time_list") ? zip.toByteArray() : new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        // The static database helper is set before the download runs.
        PelleFenLibrary.setDbHelper(new DbHelper(context));

        PelleFenLibrary.getFormsDef(context, "1", "7", "", "", false);

        File installed = new File(context.getDir("form", Context.MODE_PRIVATE), "form3c1u7.xml");
        assertEquals("<formid id=\"3\"/>", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
        // The updateTime preference takes the update_time of the form listed in formsList.xml.
        assertEquals("2024-01-02 10:00:00", DrataroLibrary.getSharedPreferences(context).getString("updateTime", ""));
    }

    @Test
    public void aLoginParsesTheCustomerColourAndGivesTheDefaultForMinusOne() throws IOException {
        // The reply gives backgroundColor as "#102030" and textColor as "-1", the two cases the
        // asserts check.
        serve(request -> ("{\"status\":\"ok\",\"endtime\":\"1\",\"logoCompany\":\"N\",\"firstname\":\"A\",\"lastname\":\"B\","
                + "\"backgroundColor\":\"#102030\",\"textColor\":\"-1\",\"usersList\":\"7:A B\",\"token\":\"T\",\"customerid\":\"1\","
                + "\"userid\":\"7\",\"forceStyle\":\"N\",\"theme\":\"green\",\"admin\":\"N\",\"new_app\":false,\"new_app_version\":\"\","
                + "\"suspended_license_message\":\"slm\"}\n").getBytes(StandardCharsets.UTF_8));
        // A fresh UserModel keeps colours left over from another test from passing the asserts.
        PelleFenLibrary.currentUser = new UserModel();

        PelleFenLibrary.autorization(context, "a", "b", "c", true);

        // "#102030" comes back as an opaque ARGB int, with alpha FF added in front of the RGB
        // value.
        assertEquals(0xFF102030, PelleFenLibrary.currentUser.backgroundColor);
        // The text colour "-1" yields the default, opaque black, 0xFF000000.
        assertEquals(0xFF000000, PelleFenLibrary.currentUser.textColor);
    }
}
