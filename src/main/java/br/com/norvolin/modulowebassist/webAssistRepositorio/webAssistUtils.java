/*
 * Stores a question checklist as JSON in the app's default shared preferences, reads it back as a
 * list of ClassePerguntasDTO, and keeps a date string that decides whether the checklist needs
 * refreshing. The constructor sets up the preferences, editor and Gson instance that the methods
 * share.
 */
package br.com.norvolin.modulowebassist.webAssistRepositorio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.norvolin.modulowebassist.objetoDominio.ClassePerguntasDTO;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.Arrays;
import java.util.List;

public class webAssistUtils {
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    Context context;
    Gson gson;

    public webAssistUtils(Activity activity) {

        context = activity.getApplicationContext();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
        gson = new Gson();
    }

    public void gravarCheckList(JsonArray object) {
        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("WebAssist_Checklist", gson.toJson(object));
            editor.commit();
        } catch (Exception ex) {
            Log.d("Global", "ErroGravarCheckList : " + ex.getMessage().toString());
        }
    }

    public List<ClassePerguntasDTO> consultarCheckList() {
        List<ClassePerguntasDTO> lstClassePerguntasDTO;

        // With nothing stored yet the checklist is read as empty.
        String sjson = sharedPref.getString("WebAssist_Checklist", "[]");
        // Arrays.asList returns a fixed-size list backed by the parsed array, so callers cannot
        // add or remove items.
        lstClassePerguntasDTO = Arrays.asList(gson.fromJson(sjson, ClassePerguntasDTO[].class));

        return lstClassePerguntasDTO;
    }

    public void gravarDataUltimoCheckList(String strData) {
        // commit writes synchronously, so a later atualizarDadosCheckList call sees the new date.
        editor.putString("DataUltimoCheckList", strData).commit();
    }

    public boolean atualizarDadosCheckList(String strData) {
        // strData must not be null; any value differing from the stored date, including when none
        // was stored (default ""), returns true.
        if (!strData.equals(sharedPref.getString("DataUltimoCheckList", "")))
            return true;

        return false;
    }
}
