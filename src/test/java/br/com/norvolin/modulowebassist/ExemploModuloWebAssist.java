package br.com.norvolin.modulowebassist;

import android.widget.Spinner;
import android.widget.TextView;

import br.com.norvolin.modulowebassist.assistencia24hLib.Assistencia24hActivity_lib;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the host's part only. Starts the Web Assist server replacement on 127.0.0.1, opens the
 * module with its configuration and prints what the first screen shows once the replies arrive.
 * Run with: mvn -B test -Dtest=ExemploModuloWebAssist
 */
@RunWith(RobolectricTestRunner.class)
public class ExemploModuloWebAssist extends BaseModulo {

    @Test
    public void abrirModulo_comoOAppHospedeiro() throws Exception {
        Assistencia24hActivity_lib tela = abrirModulo();
        Spinner placas = tela.findViewById(R.id.spinnerPlacas_lib);
        Spinner eventos = tela.findViewById(R.id.spinnerEvento_lib);
        esperar(() -> eventos.getAdapter() != null && eventos.getAdapter().getCount() > 1);

        TabLayout abas = tela.findViewById(R.id.tabs_lib);
        System.out.println("Servidor Web Assist: " + servidor.getLink());
        System.out.println("Título: " + ((TextView) tela.findViewById(R.id.txtTituloActivity)).getText());
        System.out.println("Boas-vindas: " + ((TextView) tela.findViewById(R.id.txtNomeUsuarioBoasVindas)).getText());
        for (int i = 0; i < abas.getTabCount(); i++) {
            System.out.println("Aba: " + abas.getTabAt(i).getText());
        }
        System.out.println("Placas: " + itens(placas));
        System.out.println("Tipos de evento: " + itens(eventos));
        System.out.println("Telefone da assistência: " + ((TextView) tela.findViewById(R.id.txtTelefoneAssistencia_lib)).getText());
    }
}
