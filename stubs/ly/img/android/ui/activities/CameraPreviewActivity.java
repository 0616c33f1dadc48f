// Stand-in for the img.ly SDK's camera screen: it takes no picture; it writes a plain placeholder (a small solid
// JPEG) to the export file and returns its path as RESULT_IMAGE_PATH at once.
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CameraPreviewActivity extends Activity {
    static final String EXTRA_JPEG_QUALITY = "JPEG_QUALITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(PhotoEditorActivity.EXTRA_EXPORT_PATH);
        setResult(RESULT_CANCELED);
        if (path != null) {
            Bitmap placeholder = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            placeholder.eraseColor(Color.rgb(70, 110, 160));
            try (FileOutputStream out = new FileOutputStream(path)) {
                placeholder.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra(EXTRA_JPEG_QUALITY, 90), out);
                setResult(RESULT_OK, new Intent().putExtra(PhotoEditorActivity.RESULT_IMAGE_PATH, path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
