/*
 * A simplified LeanbackSettingsFragment that hosts the preference screens in a right-hand panel
 * and asks for values in AlertDialogs.
 */
package androidx.leanback.preference;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.leanback.preference.internal.OutlineOnlyWithChildrenFrameLayout;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;

import java.util.HashSet;
import java.util.Set;

/*
 * Stand-in for androidx.leanback:leanback-preference, which no registry here serves. It hosts one
 * settings screen at a time in a panel at the right edge (nested screens go on the back stack) and
 * asks for list, multi-select and text values in plain dialogs.
 */
public abstract class LeanbackSettingsFragment extends Fragment implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback, PreferenceFragment.OnPreferenceDisplayDialogCallback {

    public abstract void onPreferenceStartInitialScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The real fragment inflates its layout from a resource; here the panel is built in code,
        // and its width is computed below.
        FrameLayout root = new FrameLayout(inflater.getContext());
        OutlineOnlyWithChildrenFrameLayout panel = new OutlineOnlyWithChildrenFrameLayout(inflater.getContext());
        panel.setId(R.id.settings_preference_fragment_container);
        // Two fifths of the screen; on a narrow screen (a phone) the whole width, so the titles fit.
        DisplayMetrics metrics = inflater.getContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels * 2 / 5;
        if (width < 320 * metrics.density) {
            width = metrics.widthPixels;
        }
        root.addView(panel, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null)
            onPreferenceStartInitialScreen();
    }

    /** Shows the screen in the panel; screens after the first can be left with the back key. */
    public void startPreferenceFragment(Fragment fragment) {
        boolean first = getChildFragmentManager().findFragmentById(R.id.settings_preference_fragment_container) == null;
        android.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(R.id.settings_preference_fragment_container, fragment);
        if (!first)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragment caller, Preference pref) {
        if (pref instanceof ListPreference) {
            ListPreference list = (ListPreference) pref;
            new AlertDialog.Builder(getActivity()).setTitle(list.getDialogTitle() != null ? list.getDialogTitle() : list.getTitle())
                    .setSingleChoiceItems(list.getEntries(), list.findIndexOfValue(list.getValue()), (dialog, which) -> {
                        String value = list.getEntryValues()[which].toString();
                        if (list.callChangeListener(value))
                            list.setValue(value);
                        dialog.dismiss();
                    }).show();
            return true;
        }
        if (pref instanceof MultiSelectListPreference) {
            MultiSelectListPreference multi = (MultiSelectListPreference) pref;
            CharSequence[] values = multi.getEntryValues();
            boolean[] checked = new boolean[values.length];
            for (int i = 0; i < values.length; i++)
                checked[i] = multi.getValues().contains(values[i].toString());
            new AlertDialog.Builder(getActivity()).setTitle(multi.getTitle())
                    .setMultiChoiceItems(multi.getEntries(), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Set<String> selected = new HashSet<>();
                        for (int i = 0; i < values.length; i++)
                            if (checked[i])
                                selected.add(values[i].toString());
                        if (multi.callChangeListener(selected))
                            multi.setValues(selected);
                    }).show();
            return true;
        }
        if (pref instanceof EditTextPreference) {
            EditTextPreference text = (EditTextPreference) pref;
            EditText input = new EditText(getActivity());
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(text.getText());
            new AlertDialog.Builder(getActivity()).setTitle(text.getTitle()).setView(input)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        String value = input.getText().toString();
                        if (text.callChangeListener(value))
                            text.setText(value);
                    }).show();
            return true;
        }
        return false;
    }
}
