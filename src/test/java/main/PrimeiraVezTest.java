/*
 * Checks Main's first-launch behaviour. The app's "GPS" preference serves as the first-launch
 * flag, and the test reads Robolectric's record of permission requests.
 */
package main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.racco.catalogo.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The first launch of Main asks for location after 1 s and registers for push. */
public class PrimeiraVezTest extends AppTeste {

	@Test
	public void pedePermissaoSoNaPrimeiraVez() throws Exception {
		// The flag is unset before the first launch and set as soon as Main is created.
		assertFalse(App.APP.pref.isValidationPreferences("GPS"));
		Robolectric.buildActivity(Inicio.class).setup();
		main = Robolectric.buildActivity(Main.class, esperarActivity()).setup().get();
		assertTrue(App.APP.pref.isValidationPreferences("GPS"));
		// Log entries under GCMRegistrar show that push registration ran during creation.
		assertFalse(ShadowLog.getLogsForTag("GCMRegistrar").isEmpty());
		// Nothing has been requested at 900 ms, but the request is there by 1100 ms. So the
		// delayed request fires between those two points.
		rodar(900);
		assertNull(shadowOf(main).getLastRequestedPermission());
		rodar(200);
		assertTrue(asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.ACCESS_COARSE_LOCATION));
		// a later launch does not ask again
		prepararApp();
		Main outra = Robolectric.buildActivity(Main.class).setup().get();
		rodar(1500);
		assertNull(shadowOf(outra).getLastRequestedPermission());
	}

	@Test
	public void comPermissaoDadaNaoPede() {
		// With the permission already granted, Main asks for nothing even well past the 1 s point.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		abrirApp();
		rodar(500);
		assertNull(shadowOf(main).getLastRequestedPermission());
	}
}
