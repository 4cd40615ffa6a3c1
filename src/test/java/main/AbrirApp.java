package main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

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
		// native graphics start on this thread, before AQuery decodes images on its own
		ByteArrayOutputStream png1 = new ByteArrayOutputStream();
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png1);
		BitmapFactory.decodeByteArray(png1.toByteArray(), 0, png1.size());
		abrirApp();
		rodar(3000);
		View tela = main.getWindow().getDecorView();
		imprimir(tela, "");
		Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
		tela.draw(new Canvas(bitmap));
		File png = new File("target/tela-inicial.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Tela salva em " + png.getAbsolutePath());
	}

	private void imprimir(View view, String recuo) {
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
