// Stand-in for the geocoding service, for tests and the start: a Robolectric shadow of
// android.location.Geocoder (registered in robolectric.properties) that answers from the address
// list in stubs/dados/enderecos.json.
package br.com.norvolin.modulowebassist.stubs;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

    /** The addresses whose text contains the query, accents and case aside; at most maxResults. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // Unlike the real Geocoder, which asks a geocoding backend and throws
        // IllegalArgumentException for a null name, this shadow only does a substring match over
        // its fixed list and does not check for a null name.
        List<Address> encontrados = new ArrayList<>();
        for (Address endereco : enderecos()) {
            String texto = endereco.getThoroughfare() + " " + endereco.getSubThoroughfare() + " " + endereco.getSubLocality()
                    + " " + endereco.getLocality() + " " + endereco.getAdminArea() + " " + endereco.getPostalCode();
            if (encontrados.size() < maxResults && simples(texto).contains(simples(locationName))) {
                encontrados.add(endereco);
            }
        }
        return encontrados;
    }

    /** The maxResults addresses nearest to the point. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // The real Geocoder rejects a latitude outside -90..90 or a longitude outside -180..180
        // with IllegalArgumentException; this shadow checks neither.
        List<Address> todos = enderecos();
        todos.sort(Comparator.comparingDouble(e -> distancia(latitude, longitude, e)));
        return new ArrayList<>(todos.subList(0, Math.min(maxResults, todos.size())));
    }

    private static float distancia(double latitude, double longitude, Address endereco) {
        float[] metros = new float[1];
        Location.distanceBetween(latitude, longitude, endereco.getLatitude(), endereco.getLongitude(), metros);
        return metros[0];
    }

    private static String simples(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static List<Address> enderecos() {
        List<Address> lista = new ArrayList<>();
        try (InputStreamReader leitor = new InputStreamReader(
                ShadowGeocoder.class.getResourceAsStream("/enderecos.json"), StandardCharsets.UTF_8)) {
            for (JsonElement item : JsonParser.parseReader(leitor).getAsJsonArray()) {
                JsonObject e = item.getAsJsonObject();
                Address endereco = new Address(new Locale("pt", "BR"));
                endereco.setThoroughfare(e.get("logradouro").getAsString());
                endereco.setSubThoroughfare(e.get("numero").getAsString());
                endereco.setSubLocality(e.get("bairro").getAsString());
                endereco.setLocality(e.get("cidade").getAsString());
                endereco.setAdminArea(e.get("uf").getAsString());
                endereco.setPostalCode(e.get("cep").getAsString());
                endereco.setLatitude(e.get("lat").getAsDouble());
                endereco.setLongitude(e.get("lng").getAsDouble());
                lista.add(endereco);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/dados/enderecos.json", e);
        }
        return lista;
    }
}
