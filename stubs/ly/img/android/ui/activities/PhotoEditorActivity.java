// Stand-in for the img.ly SDK's photo editor screen: it edits nothing; it saves the image it was given, unchanged,
// as the output file (or hands back the source when no output folder is set) and returns the path as
// RESULT_IMAGE_PATH at once.
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoEditorActivity extends Activity {
    public static final String RESULT_IMAGE_PATH = "RESULT_IMAGE_PATH";
    static final String EXTRA_SOURCE_PATH = "SOURCE_IMAGE_PATH";
    static final String EXTRA_EXPORT_PATH = "EXPORT_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = getIntent().getStringExtra(EXTRA_SOURCE_PATH);
        String output = getIntent().getStringExtra(EXTRA_EXPORT_PATH);
        setResult(RESULT_CANCELED);
        if (source != null) {
            try {
                if (output != null) {
                    try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(output)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra(RESULT_IMAGE_PATH, output != null ? output : source));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
