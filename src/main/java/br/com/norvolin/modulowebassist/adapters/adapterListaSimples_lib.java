/*
 * Feeds a plain list of strings to an AdapterView such as a Spinner, drawing each string into a
 * row inflated from spinner_listasimples_lib.
 */
package br.com.norvolin.modulowebassist.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.norvolin.modulowebassist.R;

import java.util.List;

public class adapterListaSimples_lib extends BaseAdapter {

    Context _context;
    List<String> _minhaLista;
    LayoutInflater layoutInflater;

    public adapterListaSimples_lib(Context contexto, List<String> minhalista) {

        this._context = contexto;
        this._minhaLista = minhalista;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (_minhaLista == null) {
            return 0;
        } else {
            return _minhaLista.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the string at the position; the checklist screen compares the spinner's selected
        // item, obtained through this method, with its placeholder text.
        try {
            return _minhaLista.get(position);
        } catch (Exception e) {

            return e;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused; a failure while
        // setting the text is only logged, and the row is returned anyway.
        layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.spinner_listasimples_lib, parent, false);
        try {
            TextView txtItem = v.findViewById(R.id.txtItem_lib);
            txtItem.setText(_minhaLista.get(position).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return v;
    }
}
