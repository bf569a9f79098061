/*
 * Tracks the device position through LocationManager and hands a reverse-geocoded address to the
 * Context that created it. That Context must implement LocalicacaoListiner. The constructor
 * registers for updates only when fine or coarse permission is granted. getLocalizacao seeds the
 * shared location field from the last known network fix and then the GPS fix. onLocationChanged
 * and onStatusChanged both send getEndereco's result to the listener's AtualizarMapa.
 * getDistanciaEntre measures from the stored fix and then calls stopGPS, so no updates arrive
 * after a distance is asked for.
 */
package br.com.norvolin.modulowebassist.mapa;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import br.com.norvolin.modulowebassist.objetoDominio.ClasseEnderecoDTO;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class Localizacao_lib extends Service implements LocationListener {

    private final Context _context;
    boolean gpsAtivo = false;
    boolean internetAtiva = false;
    /**
     * Set to true by getLocalizacao when the GPS or network provider is enabled.
     */
    boolean obteveLocalizacao = false;

    /**
     * The most recent fix, written by getLocalizacao and onLocationChanged. The getters,
     * getDistanciaEntre and getEndereco read it; it stays null until some fix arrives.
     */
    Location location;
    /**
     * Cached copies of the last fix's coordinates; they stay 0.0 until a fix is seen.
     */
    double latitude;
    double longitude;

    // Minimo de distancia para atualazar a localização - 10 metros.
    private static long DISTANCIA_MINIMA_UPDATES = 10; //em metros

    // Tempo minimo entre as atualizações de lozalização - 1000 milisegundos.
    private static long TEMPO_MINIMO_UPDATES = 1000 * 1; //em milisegundos

    protected LocationManager locationManager;
    private static GoogleApiClient client;
    private Location mLastLocation;
    private LocalicacaoListiner localicacaoListiner;
    ClasseEnderecoDTO enderecoEncontrado;

    public Localizacao_lib(Context context) {
        this._context = context;
        // The cast is outside the try, so a Context that does not implement LocalicacaoListiner
        // makes the constructor throw ClassCastException.
        localicacaoListiner = (LocalicacaoListiner) context;

        // With neither location permission granted, nothing is registered and location stays null.
        // Any failure while registering is swallowed.
        try {
            //Verifica se tem permissão de acesso a geolocalização
            if (ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            getLocalizacao();
        } catch (Exception ex) {
        }
    }

    public Location getLocalizacao() throws SecurityException {
        try {
            // LOCATION_SERVICE is the Context constant, inherited through Service.
            locationManager = (LocationManager) _context.getSystemService(LOCATION_SERVICE);
            // Below Android 12 the GPS provider needs the fine permission; with only the coarse
            // one it is skipped, so the network provider is still registered.
            boolean usaGps = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            //Registra o status da internet e gps
            if (usaGps)
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        TEMPO_MINIMO_UPDATES,
                        DISTANCIA_MINIMA_UPDATES,
                        this);

            // gpsAtivo stays false when usaGps is false, even if the GPS provider itself is
            // enabled.
            gpsAtivo = usaGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            internetAtiva = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // When neither provider is enabled, location is left as it was and returned unchanged,
            // which may be null.
            if (gpsAtivo || internetAtiva) {
                obteveLocalizacao = true;
                //Se a internet estiver ativa coleta a lozalização através da rede
                if (internetAtiva) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            TEMPO_MINIMO_UPDATES,
                            DISTANCIA_MINIMA_UPDATES, this);

                    if (locationManager != null) {
                        Location location_net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        // A missing network last-known fix keeps the previous location instead of
                        // clearing it.
                        location = (location_net == null ? location : location_net);
                        if (location != null) {
                            //Coleta lozalização através do aparelho
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                //Se o GPS via aparelho estiver ativo coleta a lozalização através do gps
                if (gpsAtivo) {
                    // This block runs after the network one, so a GPS last-known fix overwrites a
                    // network fix. For example, network (-23.5, -46.6) followed by GPS (-23.51,
                    // -46.61) ends with the GPS values.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            TEMPO_MINIMO_UPDATES,
                            DISTANCIA_MINIMA_UPDATES, this);

                    if (locationManager != null) {
                        Location location_gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        location = (location_gps == null ? location : location_gps);
                        if (location != null) {
                            //Coleta lozalização através do aparelho
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
            }

            // Returns the current fix, which may be null. Any exception, including
            // SecurityException, ends in a null return.
            return location;

        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Removes this listener from every provider it was registered with, behind the same permission
     * check as the constructor. Errors are ignored.
     */
    public void stopGPS() {
        try {
            if (locationManager != null) {
                //Verifica se tem permissão de acesso a geolocalização
                if (ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                //Se possuir a permissão irá parar o aceso ao GPS.
                locationManager.removeUpdates(Localizacao_lib.this);
            }
        } catch (Exception ex) {

        }
    }

    //Obtem Latitude
    public double getLatitude() {
        // With no fix, the getter returns the cached value, which is 0.0 before any fix.
        if (location != null) {
            latitude = location.getLatitude();
        }

        return latitude;
    }

    //Obtem Longitude
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        return longitude;
    }

    /**
     * Returns the distance in kilometres from the stored fix to the destination, formatted for the
     * default locale. Worked example: distanceTo gives 1234.567 m, divided by 1000 that is
     * 1.234567, and with US formatting the result is "1.23". With no fix the result is "0"; on an
     * exception it is null.
     */
    public String getDistanciaEntre(double latDestino, double lngDestino) {
        try {
            Location locationDestino;
            String distanciaFormatada = "0";
            locationDestino = new Location("destino");
            locationDestino.setLatitude(latDestino);
            locationDestino.setLongitude(lngDestino);

            NumberFormat formarter = NumberFormat.getInstance();
            formarter.setMaximumFractionDigits(2);
            formarter.setMinimumFractionDigits(2);
            // Caps the integer part at five digits; NumberFormat drops higher-order digits beyond
            // that.
            formarter.setMaximumIntegerDigits(5);
            formarter.setRoundingMode(RoundingMode.HALF_UP);

            if (location != null) {
                distanciaFormatada = formarter.format(this.location.distanceTo(locationDestino) / 1000);
            }

            //Para o GPS ao obter a localização
            stopGPS();

            return distanciaFormatada;
        } catch (Exception ex) {
            return null;
        }
    }

    //Metodo para Recuperar dados de endereço
    public ClasseEnderecoDTO getEndereco() throws IOException, JSONException {

        try {
            Geocoder geocoder = new Geocoder(_context, Locale.getDefault());
            enderecoEncontrado = new ClasseEnderecoDTO();

            if (location != null) {
                List<Address> address = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                //Verifica se retornou algum endereço
                if (address.size() == 1) {
                    // Runs exactly once, because the guard above requires a single result.
                    for (int i = 0; i < address.size(); i++) {
                        enderecoEncontrado.setLogradouro(address.get(i).getThoroughfare());
                        enderecoEncontrado.setNumero(address.get(i).getSubThoroughfare());
                        enderecoEncontrado.setBairro(address.get(i).getSubLocality());
                        enderecoEncontrado.setCidade(address.get(i).getLocality());
                        // Falls back to SubAdminArea only when locality is null.
                        if (enderecoEncontrado.getCidade() == null) {
                            enderecoEncontrado.setCidade(address.get(i).getSubAdminArea());
                        }
                        enderecoEncontrado.setUf(address.get(i).getAdminArea());
                        enderecoEncontrado.setCep(address.get(i).getPostalCode());
                        // Coordinates come from the geocoded Address, not from the raw fix.
                        enderecoEncontrado.setLat(address.get(i).getLatitude());
                        enderecoEncontrado.setLng(address.get(i).getLongitude());
                    }
                }
            }
            return enderecoEncontrado;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            this.location = location;
            this.localicacaoListiner.AtualizarMapa(getEndereco());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        try {
            this.localicacaoListiner.AtualizarMapa(getEndereco());
        } catch (Exception e) {

        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Receives the address built by getEndereco, which may be empty or null.
     */
    public interface LocalicacaoListiner {
        void AtualizarMapa(ClasseEnderecoDTO classeEnderecoDTO);
    }

}
