/*
 * Tests the map screen that picks an address and the search screen that finds one. The @Before
 * method grants fine location and gives the GPS provider a last known fix at -23.561414,
 * -46.655881. mover feeds a new fix and drains the main looper. The first test follows the device
 * as the origin, keeps an address chosen by search, and checks the complement dialog and the JSON
 * address handed back. The second test searches by name, reads the distance of a match, and opens
 * the map in destination mode with location off.
 */
package br.com.norvolin.modulowebassist.mapa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import br.com.norvolin.modulowebassist.BaseModulo;
import br.com.norvolin.modulowebassist.R;
import br.com.norvolin.modulowebassist.assistencia24hLib.EnvioAssistenciaTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapaTest {

    /**
     * Kept as a field so the tests can push fixes and switch providers on the same service the
     * screen reads.
     */
    LocationManager gerente;

    /**
     * Only latitude and longitude are set, under the GPS provider name.
     */
    private static Location local(double latitude, double longitude) {
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(latitude);
        local.setLongitude(longitude);
        return local;
    }

    /** The device is at Avenida Paulista, 1578, with the location permission granted. */
    @Before
    public void localizacao() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gerente = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The screen can read this fix at start without waiting for an update.
        shadowOf(gerente).setLastKnownLocation(LocationManager.GPS_PROVIDER, local(-23.561414, -46.655881));
    }

    /** The device reports a new fix. */
    private void mover(double latitude, double longitude) {
        shadowOf(gerente).simulateLocation(local(latitude, longitude));
        // Drains the main looper so whatever the new fix causes on the main thread has run before
        // the text is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    @Test
    public void origemSegueALocalizacaoAtualEDevolveComComplemento() {
        // setup takes the activity through create, start and resume.
        ActivityController<MapaActivity_lib> controlador = Robolectric.buildActivity(MapaActivity_lib.class).setup();
        MapaActivity_lib mapa = controlador.get();
        View tela = mapa.getWindow().getDecorView();
        // Lets the address lookup for the starting fix reach the screen.
        shadowOf(Looper.getMainLooper()).idle();
        // The origin shows street and number, then district and city/state.
        assertEquals("Avenida Paulista, 1578 - Bela Vista São Paulo/SP", texto(tela, R.id.txtEndereco1_lib));
        assertEquals("Avenida Paulista", mapa.mGoogleMap.getMarcadores().get(0).getTitle());

        // Back from another screen, the location is followed again.
        controlador.pause().resume();
        // After the pause and resume, moving to Avenida Paulista, 900 updates the shown origin.
        mover(-23.566760, -46.650300);
        assertEquals("Avenida Paulista, 900 - Bela Vista São Paulo/SP", texto(tela, R.id.txtEndereco1_lib));

        // An address chosen on the search screen is not replaced by the next fix.
        mapa.findViewById(R.id.botaoOutroEndereco_lib).performClick();
        // The search screen is never run. Its reply is handed straight back with result code 1 and
        // the DESTINO address from EnvioAssistenciaTest.
        IntentForResult busca = shadowOf(mapa).getNextStartedActivityForResult();
        shadowOf(mapa).receiveResult(busca.intent, 1, new Intent().putExtra("endereco", EnvioAssistenciaTest.DESTINO));
        controlador.pause().resume();
        // Moving back to the first fix leaves the chosen Rua Augusta address in place, shown with
        // district, city and CEP.
        mover(-23.561414, -46.655881);
        assertEquals("Rua Augusta, 2690 - Cerqueira César - São Paulo/SP - CEP: 01412-100", texto(tela, R.id.txtEndereco1_lib));

        mapa.findViewById(R.id.botaoUsarEsteEndereco_lib).performClick();
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog's view is an EditText prefilled with the address number.
        EditText complemento = (EditText) shadowOf(pergunta).getView();
        assertEquals("2690", complemento.getText().toString());
        complemento.setText("");
        // An empty complement disables the confirm button.
        assertFalse(pergunta.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Even when the click is delivered, the empty complement is refused with a toast and the
        // screen stays open.
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Favor informar um Complemento para o endereço", ShadowToast.getTextOfLatestToast());
        assertFalse(mapa.isFinishing());

        complemento.setText("2690 ap 12");
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a complement, the screen closes with result code 1. Its "endereco" extra holds JSON
        // with the typed complement as "numero" and the CEP.
        assertTrue(mapa.isFinishing());
        assertEquals(1, shadowOf(mapa).getResultCode());
        String endereco = shadowOf(mapa).getResultIntent().getStringExtra("endereco");
        assertTrue(endereco, endereco.contains("\"numero\":\"2690 ap 12\"") && endereco.contains("\"cep\":\"01412-100\""));
    }

    @Test
    public void destinoBuscaPorNomeComDistanciaEVoltaAoMapaComCep() {
        // setQuery with submit set to true starts the search at once.
        LocalizarEnderecoActivity_lib busca = Robolectric.buildActivity(LocalizarEnderecoActivity_lib.class).setup().get();
        ((SearchView) busca.findViewById(R.id.minhaSearchView_lib)).setQuery("avenida paulista", true);
        ListView lista = busca.findViewById(R.id.listaEnderecos_lib);
        // The lookup runs off the main thread, with the progress dialog up until it returns.
        assertTrue(busca.progress.isShowing());
        BaseModulo.esperar(() -> lista.getAdapter() != null);
        assertFalse(busca.progress.isShowing());
        assertEquals(2, lista.getAdapter().getCount());
        View segunda = lista.getAdapter().getView(1, null, lista);
        assertEquals("Avenida Paulista, 900", texto(segunda, R.id.labelEndereco1));
        assertEquals("Bela Vista, São Paulo/SP", texto(segunda, R.id.labelEndereco2));
        // Distance from the last known fix (-23.561414, -46.655881) to Avenida Paulista, 900
        // (-23.566760, -46.650300). That is about 594 m north–south and 569 m east–west, near 823
        // m in all, shown as "0.82 km".
        assertEquals("0.82 km", texto(segunda, R.id.labelDistancia));
        // Clicking the row ends the search with result code 1. Its result intent is kept to feed
        // the map below.
        lista.performItemClick(segunda, 1, 1);
        assertEquals(1, shadowOf(busca).getResultCode());
        Intent escolhido = shadowOf(busca).getResultIntent();

        // With the location service off, the chosen address is still shown and handed back.
        shadowOf(gerente).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(gerente).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With labelClicada set to 2, the map opens the search screen as soon as it starts, as the
        // next assertion checks.
        Intent destino = new Intent(RuntimeEnvironment.getApplication(), MapaActivity_lib.class).putExtra("labelClicada", 2);
        MapaActivity_lib mapa = Robolectric.buildActivity(MapaActivity_lib.class, destino).setup().get();
        IntentForResult aberta = shadowOf(mapa).getNextStartedActivityForResult();
        assertEquals(LocalizarEnderecoActivity_lib.class.getName(), aberta.intent.getComponent().getClassName());
        // The map accepts the handed-back address even with both providers off.
        shadowOf(mapa).receiveResult(aberta.intent, 1, escolhido);
        assertEquals("Avenida Paulista, 900 - Bela Vista - São Paulo/SP - CEP: 01310-100", texto(mapa.getWindow().getDecorView(), R.id.txtEndereco1_lib));
        // The camera moves to the chosen address's latitude.
        assertEquals(-23.566760, mapa.mGoogleMap.getCamera().latitude, 1e-9);
        mapa.findViewById(R.id.botaoUsarEsteEndereco_lib).performClick();
        // Confirms with the prefilled complement.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(mapa).getResultCode());
    }
}
