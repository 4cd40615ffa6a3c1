/*
 * Runs the app on a fixed 480×800 mdpi screen with Robolectric's native graphics and lets 3 s
 * pass. It then prints the text of the visible view tree, indented by depth, and draws the decor
 * view into a bitmap saved as target/tela-inicial.png.
 */
package main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start harness (README): runs the app as a user would, prints the home screen and saves it as a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AbrirApp extends AppTeste {

	@Test
	public void abrir() throws Exception {
		// native graphics look their Java classes up once, here on the test's thread
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		abrirApp();
		rodar(3000);
		View tela = main.getWindow().getDecorView();
		imprimir(tela, "");
		// The bitmap takes the decor view's laid-out size, so layout must already have run. A zero
		// width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
		tela.draw(new Canvas(bitmap));
		File png = new File("target/tela-inicial.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Tela salva em " + png.getAbsolutePath());
	}

	private void imprimir(View view, String recuo) {
		// A view that is not VISIBLE is skipped along with its whole subtree. Each level adds one
		// space of indent, and empty texts are not printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(recuo + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				imprimir(((ViewGroup) view).getChildAt(i), recuo + " ");
			}
		}
	}
}
