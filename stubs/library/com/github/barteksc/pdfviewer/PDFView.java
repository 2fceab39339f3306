// Stand-in for the AndroidPdfViewer library's PDFView, which no registry serves: a view that can
// stand in a layout and loads a document from a stream. It keeps the document's bytes and draws
// no pages (there is no PDF renderer here).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

    /** The bytes of the document that load() read, or null before that. */
    public byte[] document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {

        private final InputStream stream;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public void load() throws IOException {
            try (InputStream in = stream) {
                document = in.readAllBytes();
            }
        }
    }
}
