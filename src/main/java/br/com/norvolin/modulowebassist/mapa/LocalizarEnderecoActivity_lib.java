/*
 * An address search screen. Submitting a query shows a spinner, geocodes up to ten matches on a
 * worker thread, and fills the list back on the UI thread. Tapping a row returns that address to
 * the caller as JSON in the "endereco" extra, with result code 1, and closes the screen. The back
 * button closes it without setting a result. The location callback from Localizacao_lib is
 * accepted but does nothing here.
 */
package br.com.norvolin.modulowebassist.mapa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.norvolin.modulowebassist.R;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseEnderecoDTO;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalizarEnderecoActivity_lib extends AppCompatActivity implements Localizacao_lib.LocalicacaoListiner {

    Toolbar toolbar;
    ImageButton botaoVoltar;
    ListView listaEnderecos;
    TextView txtTituloActivity;
    SearchView minhaSearchView;

    /**
     * Feeds the adapter, and the click handler indexes it by row position. It is null before any
     * search and after a search that finds nothing or fails.
     */
    List<ClasseEnderecoDTO> _listaEnderecos;

    Gson gson;

    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before capturarComponentesDaTela, because findViewById looks
        // views up in it.
        setContentView(R.layout.activity_localizar_endereco_lib);
        capturarComponentesDaTela();
        configurarTela();

        setSupportActionBar(toolbar);

        // The dialog is created after the listeners are attached, but they use it only when a
        // query is submitted.
        progress = new ProgressDialog(this);
        progress.setMessage("Buscando endereços, aguarde...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        gson = new Gson();
    }

    private void capturarComponentesDaTela() {
        try{
            toolbar = findViewById(R.id.minhatoolbar);
            botaoVoltar = findViewById(R.id.botaoVoltar);
            minhaSearchView = findViewById(R.id.minhaSearchView_lib);
            listaEnderecos = findViewById(R.id.listaEnderecos_lib);
            txtTituloActivity = findViewById(R.id.txtTituloActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void configurarTela() {
        try {
            // configurarTela swallows exceptions, so a missing view stops the remaining listeners
            // from being attached.
            txtTituloActivity.setText(R.string.titulo_activity_assistencia24h);
            listaEnderecos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Intent vIntent = new Intent();
                        ClasseEnderecoDTO enderecoSelecionado;

                        // The row position matches the list index because the adapter is built
                        // from this same list.
                        enderecoSelecionado = _listaEnderecos.get(position);
                        // Serialised with Gson so the caller can rebuild the DTO from the string
                        // extra.
                        vIntent.putExtra("endereco", gson.toJson(enderecoSelecionado));
                        // Uses the literal result code 1 rather than RESULT_OK, which is -1, so
                        // callers must test for 1.
                        setResult(1, vIntent);
                        finish();
                    } catch (Exception ex) {
                        Toast.makeText(getBaseContext(), "Falha ao acessar lista: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            minhaSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The dialog appears before the worker thread starts; buscarEndereco dismisses
                    // it on both success and failure.
                    progress.show();
                    minhaSearchView.clearFocus();
                    buscarEndereco(query);
                    // Returning true marks the submit as handled.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves text changes to the SearchView's default handling.
                    return false;
                }
            });

            botaoVoltar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    minhaSearchView.clearFocus();
                    finish();
                }
            });
        }catch (Exception ex){
        }
    }

    /**
     * The lookup runs off the main thread; the list and the progress dialog are updated on it once
     * the lookup returns. When nothing matches or the lookup fails, _listaEnderecos becomes null
     * and the adapter is built with that null list.
     */
    public void buscarEndereco(final String endereco){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Retorna lista de endereços de acordo com endereço informado.
                    final List<ClasseEnderecoDTO> enderecos = getEnderecosPorNome(endereco);
                    // The list and adapter are touched only inside this UI-thread runnable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                _listaEnderecos = enderecos;

                                //Exibe Item na lista retornada
                                adapterLocalizarEndereco_lib adapter = new adapterLocalizarEndereco_lib(LocalizarEnderecoActivity_lib.this, _listaEnderecos);

                                listaEnderecos.setAdapter(adapter);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            progress.dismiss();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    // This dismiss is reached from the worker thread when getEnderecosPorNome
                    // throws.
                    progress.dismiss();
                }
            }
        }).start();
    }

    /**
     * A blocking geocoder lookup, run on the worker thread, limited to ten results. Each Address
     * maps to one DTO in the same order, so three matches give a three-item list. No match or an
     * IOException returns null, never an empty list.
     */
    public List<ClasseEnderecoDTO> getEnderecosPorNome(String endereco) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<ClasseEnderecoDTO> enderecos = new ArrayList<>();
        try {
            List<Address> lista = geocoder.getFromLocationName(endereco, 10);
            if (lista.size() > 0) {
                for (int i = 0; i < lista.size(); i++) {
                    ClasseEnderecoDTO enderecoEncontrado = new ClasseEnderecoDTO();

                    enderecoEncontrado.setLogradouro(lista.get(i).getThoroughfare());
                    enderecoEncontrado.setNumero(lista.get(i).getSubThoroughfare());
                    enderecoEncontrado.setBairro(lista.get(i).getSubLocality());
                    enderecoEncontrado.setCidade(lista.get(i).getLocality());
                    //Usa SubAdminArea caso não tenha retorno em locality
                    if (TextUtils.isEmpty(lista.get(i).getLocality())) {
                        enderecoEncontrado.setCidade(lista.get(i).getSubAdminArea());
                    }

                    enderecoEncontrado.setUf(lista.get(i).getAdminArea());
                    enderecoEncontrado.setCep(lista.get(i).getPostalCode());
                    enderecoEncontrado.setLat(lista.get(i).getLatitude());
                    enderecoEncontrado.setLng(lista.get(i).getLongitude());
                    enderecos.add(enderecoEncontrado);
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return enderecos;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is discarded, so every item falls through to the default handling.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void AtualizarMapa(ClasseEnderecoDTO classeEnderecoDTO) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu, but nothing is inflated into it.
        return true;
    }
}
