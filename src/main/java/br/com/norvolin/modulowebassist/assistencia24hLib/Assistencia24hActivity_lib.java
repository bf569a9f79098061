/*
 * Hosts the 24-hour assistance screen: a toolbar with a back button and a greeting, and a
 * ViewPager of tabbed pages. onCreate reads the module configuration from the launching Intent,
 * hands it to the pager adapter, links the tabs to the pager and shows the first name of the
 * member decoded from the configuration's JSON. The activity also implements the listener declared
 * by fragmentNovaAssistencia_lib, so that fragment can switch the pager to its second page.
 */
package br.com.norvolin.modulowebassist.assistencia24hLib;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.norvolin.modulowebassist.R;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseAssociadoDTO;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseConfiguracaoWebAssist;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

public class Assistencia24hActivity_lib extends AppCompatActivity  implements fragmentNovaAssistencia_lib.NovoAtendimentoListiner {

    ImageButton botaoVoltar;
    Toolbar toolbar;
    TextView txtNomeUsuarioBoasVindas;
    TextView txtTituloActivity;
    TabLayout mTabs;
    ViewPager _pager;

    ClasseConfiguracaoWebAssist ConfiguracaoWebAssist;
    ClasseAssociadoDTO _associado;
    Gson _gson = new Gson();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before capturarComponentesDaTela, since every findViewById there
        // resolves against it.
        setContentView(R.layout.activity_assistencia24h_lib);

        capturarComponentesDaTela();

        setSupportActionBar(toolbar);

        // Without the configuration extra the pager gets no adapter and only a toast is shown, but
        // the title and back button are still set up below.
        if (getIntent().hasExtra("ConfiguracaoWebAssist")) {

            ConfiguracaoWebAssist = (ClasseConfiguracaoWebAssist) getIntent().getSerializableExtra("ConfiguracaoWebAssist");

            meuPagerAdapterAssistencia_lib adapter = new meuPagerAdapterAssistencia_lib(getSupportFragmentManager(), ConfiguracaoWebAssist);

            _pager.setAdapter(adapter);

            mTabs.setupWithViewPager(_pager);

            _associado = _gson.fromJson(ConfiguracaoWebAssist.getDadosAssociado(), ClasseAssociadoDTO.class);

            if (_associado != null) {
                // Only the first space-separated word of the name is shown, so a name "A B"
                // becomes "A".
                txtNomeUsuarioBoasVindas.setText(_associado.getNome().split(" ")[0]);
            }

        } else {
            Toast.makeText(getBaseContext(), "Falha ao configurar modulo", Toast.LENGTH_LONG).show();
        }

        configurarTela();
    }

    private void capturarComponentesDaTela() {

        try {
            toolbar = findViewById(R.id.minhatoolbar);
            botaoVoltar = findViewById(R.id.botaoVoltar);
            txtNomeUsuarioBoasVindas = findViewById(R.id.txtNomeUsuarioBoasVindas);
            txtTituloActivity = findViewById(R.id.txtTituloActivity);
            _pager = findViewById(R.id.viewPager_lib);
            mTabs = findViewById(R.id.tabs_lib);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void configurarTela() {

        try {
            txtTituloActivity.setText(getString(R.string.titulo_activity_assistencia24h));

            botaoVoltar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void alterarPagina() {
        // Called by the new-assistance fragment through the listener; index 1 is the second tab,
        // and true animates the change.
        _pager.setCurrentItem(1, true);
    }

}
