/*
 * Shows a location on a Google map and returns the chosen address to the caller as JSON under
 * "endereco" with result code 1. The location can be the device's position, taken from a
 * Localizacao_lib helper, or an address picked on LocalizarEnderecoActivity_lib. onCreate builds
 * the views and a progress dialog, then either loads the map or opens the search screen at once.
 * onResume calls verificarGps, which checks the permission and the providers and creates the
 * helper. configurarLocalizacaoNoMapa then draws the marker and the label. Every path reads and
 * writes the same state: localizacaoLib, mGoogleMap, enderecoSelecionado and progress. mGoogleMap
 * stays null until a map-ready callback runs, and no drawing happens before then.
 */
package br.com.norvolin.modulowebassist.mapa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import br.com.norvolin.modulowebassist.R;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseEnderecoDTO;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

public class MapaActivity_lib extends AppCompatActivity implements Localizacao_lib.LocalicacaoListiner {
    /**
     * Request code passed to requestPermissions, and the only one onRequestPermissionsResult acts
     * on.
     */
    private static final int ACCESS_LOCATION = 1;
    Toolbar toolbar;
    ProgressDialog progress;
    Button botaoUsarEsteEndereco;
    RelativeLayout botaoOutroEndereco;
    TextView labelEndereco;
    GoogleMap mGoogleMap;
    Double latitude, longitude;
    ClasseEnderecoDTO enderecoSelecionado;
    Localizacao_lib localizacaoLib;
    /**
     * Camera zoom for every marker. The my-location button adds 1 while the value is 18 or less,
     * so it goes 15, 16 and so on up to a cap of 19.
     */
    int zoomCamera = 15;
    /**
     * Taken from the launching intent. The value 2 skips the map load in onCreate and opens the
     * search screen directly.
     */
    int labelClicada = 0;
    TextView txtTituloActivity;
    AlertDialog mNoGpsDialog;
    ImageButton botaoVoltar;
    /**
     * Set to 1 when the user taps "Ativar" in the no-location dialog. It is never set back to 0,
     * so every later onResume uses configurarMapa, which recenters on the helper's position,
     * instead of configurarMapaDestino.
     */
    int ativouGPS = 0;
    /** Set once an address comes back from the search screen. */
    boolean enderecoPesquisado = false;
    /**
     * Used in both directions: to serialize the returned address, and to parse the one sent back
     * by the search screen.
     */
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_lib);
        // Views must be looked up before configurarTela attaches listeners to them. configurarTela
        // creates the progress dialog that the next steps dismiss, so it must run before
        // configurarMapa.
        capturarComponentesDaTela();
        configurarTela();

        try {
            gson = new Gson();
            if (getIntent().hasExtra("labelClicada")) {
                labelClicada = getIntent().getIntExtra("labelClicada", 0);

                // On this path the map is not loaded here, so the progress dialog is closed now.
                // Otherwise it would wait for a location that onCreate never requests.
                if (labelClicada == 2) {
                    progress.dismiss();
                    startActivityForResult(
                            new Intent(this, LocalizarEnderecoActivity_lib.class), 0
                    );
                } else {
                    configurarMapa();
                }
            } else {
                configurarMapa();
            }
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Erro 1: Falha ao recuperar endereço.", Toast.LENGTH_LONG).show();
        }
    }

    private void capturarComponentesDaTela() {
        try {
            toolbar = findViewById(R.id.minhatoolbar);
            botaoVoltar = findViewById(R.id.botaoVoltar);
            botaoUsarEsteEndereco = findViewById(R.id.botaoUsarEsteEndereco_lib);
            botaoOutroEndereco = findViewById(R.id.botaoOutroEndereco_lib);
            labelEndereco = findViewById(R.id.txtEndereco1_lib);
            txtTituloActivity = findViewById(R.id.txtTituloActivity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void configurarTela() {
        try {
            // Shown at once. It is closed by configurarLocalizacaoNoMapa, AtualizarMapa, a denied
            // permission, or the labelClicada 2 path.
            progress = new ProgressDialog(this);
            progress.setMessage( "Carregando localização atual, aguarde...");
            progress.show();

            txtTituloActivity.setText(R.string.titulo_activity_assistencia24h);

            botaoVoltar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Location updates are stopped before the activity closes, so the helper does
                    // not keep running after finish.
                    if (localizacaoLib != null)
                        localizacaoLib.stopGPS();

                    finish();
                }
            });

            botaoUsarEsteEndereco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // enderecoSelecionado stays null until the helper or the search screen
                    // supplies an address. A tap before that only shows a toast.
                    if (enderecoSelecionado != null) {
                        final EditText campoComplemento = new EditText(MapaActivity_lib.this);
                        campoComplemento.setHint("Complemento");
                        // The field starts with the address number, and whatever the user confirms
                        // is written back through setNumero.
                        campoComplemento.setText(enderecoSelecionado.getNumero());
                        campoComplemento.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        campoComplemento.setSingleLine();

                        // setTitle is called twice on the builder, and the second title replaces
                        // "Alerta". The message repeats the text already in the address label.
                        final AlertDialog alertDialog = new AlertDialog.Builder(MapaActivity_lib.this)
                                .setTitle("Alerta").setView(campoComplemento).setTitle("Deseja utilizar o endereço localizado?")
                                .setMessage(labelEndereco.getText())
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This check is a second guard, because the button is also
                                        // disabled while the field is empty. An empty value shows
                                        // a toast and leaves the dialog's result unsaved.
                                        if (!campoComplemento.getText().toString().equals("")) {
                                            enderecoSelecionado.setNumero(campoComplemento.getText().toString());
                                            Intent r = new Intent();
                                            // Result code 1 with JSON under "endereco" is the same
                                            // convention onActivityResult reads from the search
                                            // screen.
                                            r.putExtra("endereco", gson.toJson(enderecoSelecionado));
                                            setResult(1, r);
                                            if (localizacaoLib != null)
                                                localizacaoLib.stopGPS();
                                            finish();
                                        } else
                                            Toast.makeText(getBaseContext(), "Favor informar um Complemento para o endereço", Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();

                        //disable ok button while the field is empty
                        if (campoComplemento.getText().toString().equals(""))
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                        //listen for text changes
                        campoComplemento.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                //enable ok button only when there is text
                                if (s.length() > 0)
                                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                else
                                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                    } else
                        Toast.makeText(getBaseContext(), "Aguarde o carregamento do endereço", Toast.LENGTH_LONG).show();
                }
            });

            botaoOutroEndereco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The search screen's answer comes back through onActivityResult. Request code
                    // 0 is never checked there.
                    Intent locEnderecoScreen = new Intent(MapaActivity_lib.this, LocalizarEnderecoActivity_lib.class);
                    startActivityForResult(locEnderecoScreen, 0);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs permission first. If the request is still pending it returns, and
     * onRequestPermissionsResult continues the setup. With both GPS and network providers off it
     * asks to open settings. Otherwise localizacaoLib is created once and the map is centered;
     * later calls restart its updates unless an address was chosen on the search screen.
     */
    public void verificarGps() {
        try {
            if (getLocationPermission(null)) {
                if (!((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER) && !((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    createNoGpsDialog();
                } else {
                    // Once a provider is on, for example after returning from the settings screen,
                    // a no-location dialog left from an earlier pass is closed.
                    if (mNoGpsDialog != null) mNoGpsDialog.dismiss();

                    // Created only once, so the repeated onResume calls do not replace it; they
                    // restart the updates that onPause stopped.
                    if (localizacaoLib == null) {
                        localizacaoLib = new Localizacao_lib(MapaActivity_lib.this);
                        // If the map is not ready yet, this call draws nothing and only closes the
                        // progress dialog. The map-ready callback in configurarMapa calls it again
                        // later.
                        configurarLocalizacaoNoMapa();
                    } else if (!enderecoPesquisado) {
                        localizacaoLib.getLocalizacao();
                    }
                }
            }

        } catch (Exception ex) {
            Toast.makeText(this, "Falha ao verificar GPS. Seu dispositivo deve permitir o aplicativo obter sua localização.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps at most one prompt on screen. "Ativar" opens the system location settings and records
     * ativouGPS, and "Cancelar" closes the whole activity.
     */
    private void createNoGpsDialog() {
        try {
            AlertDialog.Builder builder;

            // onResume calls verificarGps on every return, so without this check the dialogs would
            // stack.
            if (mNoGpsDialog != null && mNoGpsDialog.isShowing())
                return;

            builder = new AlertDialog.Builder(this);
            mNoGpsDialog =
                    builder.setMessage("O Serviço de Localização está desativado. Deseja ativar agora?")
                            .setPositiveButton("Ativar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(gpsIntent);
                                    ativouGPS = 1;
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .create();
            mNoGpsDialog.show();

        } catch (Exception ex) {
            Toast.makeText(this, "Falha ao verificar GPS. Seu dispositivo deve permitir o aplicativo obter sua localização. -2", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when runtime permissions do not apply (API below 23) or fine location is
     * already granted. Otherwise it starts the request and returns false, and the outcome arrives
     * asynchronously in onRequestPermissionsResult.
     */
    private boolean getLocationPermission(View v) {
        try {
            String permission = android.Manifest.permission.ACCESS_FINE_LOCATION;
            int res;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return true;

            res = checkSelfPermission(permission);
            if (res == PackageManager.PERMISSION_GRANTED)
                return true;

            requestPermissions(new String[]{permission}, ACCESS_LOCATION);
            return false;
        } catch (Exception ex) {
            Toast.makeText(this, "Falha ao verificar permissões de seu dispositivo. Ative o serviço de localização e tente novamente.", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A single permission was requested, so a grant is exactly one result equal to
        // PERMISSION_GRANTED.
        if (requestCode == ACCESS_LOCATION) {
            try {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A new helper is created here even if one already exists, and the map is then
                    // centered on its position.
                    localizacaoLib = new Localizacao_lib(MapaActivity_lib.this);
                    configurarLocalizacaoNoMapa();
                } else {
                    Toast.makeText(this, "Para utilizar esta funcionalidade, é necessário permitir que o aplicativo obtenha a sua localização", Toast.LENGTH_LONG).show();
                    // The progress dialog is dismissed before finishing, so it does not outlive
                    // the activity window.
                    progress.dismiss();
                    finish();
                }
            } catch (Exception ex) {
                Toast.makeText(this, "Falha ao verificar permissões de seu dispositivo. Ative o serviço de localização e tente novamente.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Loads the map asynchronously. When it is ready, the method stores it and, if fine or coarse
     * location is granted, turns on the my-location layer, centers on the helper's position and
     * replaces the my-location button behaviour.
     */
    private void configurarMapa() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapFragment);

            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;

                    // setMyLocationEnabled throws a SecurityException without a location
                    // permission. With neither permission granted, the callback leaves mGoogleMap
                    // set but stops here.
                    if (ActivityCompat.checkSelfPermission(MapaActivity_lib.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(MapaActivity_lib.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    mGoogleMap.setMyLocationEnabled(true);
                    configurarLocalizacaoNoMapa();

                    mGoogleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            // Example: a tap at zoom 18 goes to 19, and a tap at 19 stays at 19.
                            // The camera then recenters on the helper's last position.
                            if (zoomCamera <= 18) zoomCamera += 1;

                            configurarLocalizacaoNoMapa();

                            // Returning true consumes the click, so only the zoom and recenter
                            // above run, not the map's own recentering.
                            return true;
                        }
                    });
                }
            });
        } catch (Exception ex) {
            Toast.makeText(this, "Falha ao obter endereço atual. Favor tentar novamente e se o problema persistir, entre em contato com sua Associação. -1", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as configurarMapa, except it does not call configurarLocalizacaoNoMapa when the map
     * becomes ready. A marker placed from the search screen is therefore not replaced by the
     * device position on resume.
     */
    private void configurarMapaDestino() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapFragment);

            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;

                    if (ActivityCompat.checkSelfPermission(MapaActivity_lib.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(MapaActivity_lib.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    mGoogleMap.setMyLocationEnabled(true);

                    mGoogleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            if (zoomCamera <= 18) zoomCamera += 1;

                            configurarLocalizacaoNoMapa();

                            return true;
                        }
                    });
                }
            });
        } catch (Exception ex) {
            Toast.makeText(this, "Falha ao obter endereço atual. Favor tentar novamente e se o problema persistir, entre em contato com sua Associação. -1", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies position and address from localizacaoLib, then redraws one marker, moves the camera
     * and fills the label. Any exception, such as a null helper or a null coordinate being unboxed
     * into LatLng, is caught, and the catch also dismisses the progress dialog.
     */
    private void configurarLocalizacaoNoMapa() {
        try {
            if (mGoogleMap != null) {
                latitude = localizacaoLib.getLatitude();
                longitude = localizacaoLib.getLongitude();
                enderecoSelecionado = localizacaoLib.getEndereco();

                LatLng latLng = new LatLng(latitude, longitude);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomCamera);
                MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(enderecoSelecionado.getLogradouro());

                // Clearing first keeps exactly one marker on the map.
                mGoogleMap.clear();
                mGoogleMap.addMarker(markerOptions);
                mGoogleMap.animateCamera(cameraUpdate);

                // Example: logradouro "Rua A", numero "10", bairro "Centro", cidade "Cidade" and
                // uf "SP" give "Rua A, 10 - Centro Cidade/SP".
                labelEndereco.setText(
                        enderecoSelecionado.getLogradouro() + ", " + enderecoSelecionado.getNumero() + " - "
                                + enderecoSelecionado.getBairro() + " " + enderecoSelecionado.getCidade() + "/" + enderecoSelecionado.getUf()
                );
            }

            // Runs even when mGoogleMap is null, so the progress dialog closes once a location
            // pass has been tried.
            progress.dismiss();

        } catch (Exception ex) {
            progress.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requisitionCode, int resultCode, Intent data) {
        super.onActivityResult(requisitionCode, resultCode, data);

        // Only result code 1 is handled. Any other code, including a plain back press from the
        // search screen, leaves the current address in place.
        if (resultCode == 1) {
            try {
                // The extra is read as a Serializable and turned into a string. A String extra
                // yields the JSON text itself, which Gson parses into the DTO.
                enderecoSelecionado = gson.fromJson(data.getSerializableExtra("endereco").toString(), ClasseEnderecoDTO.class);
                // Keeps localizacaoLib, when there is one, pointing at the chosen address.
                if (localizacaoLib != null)
                    localizacaoLib.enderecoEncontrado = enderecoSelecionado;
                // The chosen address stays: location updates are not restarted on resume.
                enderecoPesquisado = true;

                latitude = enderecoSelecionado.getLat();
                longitude = enderecoSelecionado.getLng();

                // This label adds the CEP and puts " - " before the city, unlike the format used
                // in configurarLocalizacaoNoMapa.
                labelEndereco.setText(enderecoSelecionado.getLogradouro() + ", " + enderecoSelecionado.getNumero()
                        + " - " + enderecoSelecionado.getBairro()
                        + " - " + enderecoSelecionado.getCidade() + "/" + enderecoSelecionado.getUf()
                        + " - CEP: " + enderecoSelecionado.getCep());

                LatLng latLng = new LatLng(latitude, longitude);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomCamera);
                MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(enderecoSelecionado.getLogradouro());

                // mGoogleMap must already be set by a map-ready callback. Otherwise the exception
                // lands in the catch below and shows "Erro 2".
                mGoogleMap.clear();
                mGoogleMap.addMarker(markerOptions);
                // Jumps without animation, while configurarLocalizacaoNoMapa animates.
                mGoogleMap.moveCamera(cameraUpdate);

            } catch (Exception ex) {
                Toast.makeText(getBaseContext(), "Erro 2: Falha ao recuperar endereço.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // stopGPS runs on every pause, including the trip to the settings screen; verificarGps
        // restarts the updates on resume.
        if (localizacaoLib != null)
            localizacaoLib.stopGPS();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, including the first one after onCreate. It may trigger the
            // permission request or the no-location dialog before the map is loaded below.
            verificarGps();

            // After a trip to the settings screen the map recenters on the current location.
            // Otherwise configurarMapaDestino keeps whatever marker is already drawn.
            if (ativouGPS == 1)
                configurarMapa();
            else
                configurarMapaDestino();

        } catch (Exception ex) {
            Toast.makeText(this, "Falha ao verificar GPS. Seu dispositivo deve permitir o aplicativo obter sua localização. -2", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is read but not used, and the item goes straight to the default handling.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void AtualizarMapa(ClasseEnderecoDTO endereco) {
        try {
            enderecoSelecionado = endereco;
            configurarLocalizacaoNoMapa();
            progress.dismiss();
        } catch (Exception ex) {
            Toast.makeText(this,
                    "Falha ao atualizar mapa.",
                    Toast.LENGTH_LONG).show();
        }
    }
}
