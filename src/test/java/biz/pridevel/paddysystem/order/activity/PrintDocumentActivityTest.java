package biz.pridevel.paddysystem.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import biz.pridevel.paddysystem.docbuilder.DocBuilder;
import biz.pridevel.paddysystem.docbuilder.DocFullObj;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrintDocumentActivityTest {

    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static String cpcl(String json) {
        // As PrinterTask calls it: 198 dpi, 1.5 mm a character, 0.8 mm padding, 3 mm margin.
        return DocBuilder.getZebraDoc(new Gson().fromJson(json, DocFullObj.class), 198, 1.5f, 0.8f, 3.0f);
    }

    @Test
    public void cpclPlacesCellsByCharacterWidthAndUnderlinesTheRow() {
        String label = cpcl("{\"rows\":[{\"mm\":3,\"ln\":2,\"cs\":[{\"c\":20,\"t\":\"Hello\"},"
                + "{\"c\":10,\"al\":\"R\",\"t\":\"12.5\",\"f\":\"0.00\"}]}]}");

        assertEquals("! 0 198.0 198.0 99.77953 1\r\nENCODING UTF-8\r\nON-FEED REPRINT\r\nJOURNAL\r\n"
                + "T 7 0 23.385828 0.0\r\nHello\r\n"
                + "T 7 0 307.47247 0.0\r\n12.50\r\n"
                + "PATTERN 100 \r\nLINE 23.385828 23.385828 367.93704 23.385828 1\r\n"
                + "PRINT\r\n", label);
    }

    @Test
    public void cpclWrapsLongTextOverRowsWithTheImageFirstAndTheUnderlineLast() {
        String label = cpcl("{\"rows\":[{\"mm\":3,\"ln\":1,\"cs\":[{\"c\":8,\"t\":\"Biscotti al burro\"},"
                + "{\"c\":6,\"t\":\"\",\"g\":\"sign\"},{\"c\":5,\"al\":\"C\",\"t\":\"12\"}]}]}");

        assertTrue(label, label.contains("T 7 0 23.385828 0.0\r\nBiscott\r\nPCX 116.92914 0.0 !<sign.pcx\r\n"
                + "T 7 0 198.38977 0.0\r\n12\r\n"
                + "T 7 0 23.385828 29.62205\r\ni al\r\n"
                + "T 7 0 23.385828 59.2441\r\nburro\r\n"
                + "PATTERN 106 \r\nLINE 23.385828 82.62993 239.31497 82.62993 0\r\nPRINT\r\n"));
        assertEquals(1, label.split("PCX").length - 1);
    }

    @Test
    public void cpclCutsAWordLongerThanTheCellIntoThreePiecesAtMost() {
        String label = cpcl("{\"rows\":[{\"cs\":[{\"c\":5,\"t\":\"ABCDEFGHIJKLMNOPQRS\"}]}]}");

        assertTrue(label, label.contains("ABCD\r\nT 7 0 23.385828 29.62205\r\nEFGH\r\nT 7 0 23.385828 59.2441\r\nIJKL\r\nPRINT"));
    }

    @Test
    public void htmlInlinesKnownImagesAndEscapesHighlightedText() {
        String html = DocBuilder.getHtmlDoc(new Gson().fromJson("{\"rows\":[{\"cs\":[{\"c\":10,\"t\":\"\",\"g\":\"logo\"},"
                + "{\"c\":10,\"t\":\"\",\"g\":\"sign\"}]},{\"cs\":[{\"c\":10,\"t\":\"Tot <1>\",\"ev\":1}]}]}", DocFullObj.class),
                "file:///android_asset/", Collections.singletonMap("logo", "QUJD"), 170, 1.5f, 0.8f);

        assertTrue(html, html.contains("<img src=\"data:image/jpeg;base64,QUJD\""));
        assertTrue(html, html.contains("<img src=\"file:///android_asset/sign.jpg\""));
        assertTrue(html, html.contains("<div style=\"color:#E94B35\" >Tot &lt;1&gt;</div>"));
    }
}
