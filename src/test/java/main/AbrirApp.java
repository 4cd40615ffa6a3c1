package main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import servidor.ServidorLocal;

/**
 * Start harness (README): runs the app as a user would, prints the home screen and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AbrirApp {

	@Test
	public void abrir() throws Exception {
		ServidorLocal.iniciar();
		// native graphics start on this thread, before AQuery decodes images on its own
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new java.io.ByteArrayOutputStream());
		Robolectric.buildActivity(Inicio.class).setup();
		Intent proxima = null;
		for (int i = 0; i < 600 && proxima == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			proxima = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Thread.sleep(50);
		}
		Main main = Robolectric.buildActivity(Main.class, proxima).setup().get();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View tela = main.getWindow().getDecorView();
		tela.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		tela.layout(0, 0, 480, 800);
		imprimir(tela, "");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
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
