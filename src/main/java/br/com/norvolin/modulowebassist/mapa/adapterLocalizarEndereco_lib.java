/*
 * Feeds a list view of addresses from the search results. Each row shows the street and number,
 * then the neighbourhood and city/state, then a distance in km from the adapter's own
 * Localizacao_lib to the row's coordinates.
 */
package br.com.norvolin.modulowebassist.mapa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.norvolin.modulowebassist.R;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseEnderecoDTO;

import java.util.List;

/**
 * Implements the location listener only with an empty callback, so location updates never change
 * the rows.
 */
public class adapterLocalizarEndereco_lib extends BaseAdapter implements Localizacao_lib.LocalicacaoListiner {
    List<ClasseEnderecoDTO> _listaEndereco;
    Localizacao_lib _localizacaoLib;

    Context _context;
    LayoutInflater layoutInflater;

    public adapterLocalizarEndereco_lib(Context context, List<ClasseEnderecoDTO> list) {
        _context = context;
        _listaEndereco = list;
        // Building the adapter also creates a location helper from the same context. That helper
        // supplies every distance shown in the rows.
        _localizacaoLib = new Localizacao_lib(context);
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows rather than failing.
        if (_listaEndereco == null) return 0;
        return _listaEndereco.size();
    }

    @Override
    public Object getItem(int position) {
        // position must be within the list. A null list or an out-of-range position throws here.
        return _listaEndereco.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is just its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A fresh row is inflated on every call, with parent used for layout parameters but
            // not attached.
            layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = layoutInflater.inflate(R.layout.lista_endereco_lib, parent, false);
            TextView labelEndereco1 = view.findViewById(R.id.labelEndereco1);
            TextView labelEndereco2 = view.findViewById(R.id.labelEndereco2);
            TextView labelDistancia = view.findViewById(R.id.labelDistancia);

            labelEndereco1.setText(_listaEndereco.get(position).getLogradouro() + ", " + _listaEndereco.get(position).getNumero());
            labelEndereco2.setText(_listaEndereco.get(position).getBairro() + ", " + _listaEndereco.get(position).getCidade() + "/" + _listaEndereco.get(position).getUf());

            double latitude = _listaEndereco.get(position).getLat();
            double longitude = _listaEndereco.get(position).getLng();
            // Shows getDistanciaEntre's value with " km" appended. Example: a value of 2.5 shows
            // "2.5 km".
            labelDistancia.setText(_localizacaoLib.getDistanciaEntre(latitude, longitude) + " km");

            return view;
        } catch (Exception ex) {
            // On any failure the row is returned as null after the stack trace is printed.
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void AtualizarMapa(ClasseEnderecoDTO endereco) {

    }
}
