package org.fentazo.workresttimer.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;

import org.fentazo.workresttimer.R;
import org.fentazo.workresttimer.settings.Settings;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

import toolbar.ToolbarHelper;

public class AboutFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        Element versionElement = new Element();
        // The version number is a fixed literal that is repeated in getAppVersion, so the two must
        // be changed together.
        versionElement.setTitle(getString(R.string.about_version) + " 3.3.9");

        Element copyrightsElement = getCopyRightsElement();

        // AboutPage gets the themed context so its generated views pick up the dark or light
        // style. Items appear in the order they are added.
        AboutPage aboutPage = new AboutPage(getThemedWrappedContext())
                .setDescription(getString(R.string.about_description))
                .isRTL(false)
                .setImage(R.mipmap.ic_launcher)
                .addItem(versionElement)
                .addWebsite(getString(R.string.about_site))
                .addWebsite(getInstructionUrl(), getString(R.string.instruction_title))
                .addWebsite(getString(R.string.translate_site), getString(R.string.translate_title))
                .addWebsite(getThankYouPageUrl(), getString(R.string.thank_you_page_title))
                .addWebsite(getString(R.string.about_fr_pk_site), String.format("%s %s", getString(R.string.about_fr_pk), getString(R.string.about_fr_pk_design)))
                .addGroup(getString(R.string.about_connect))
                .addItem(getEmailElement())
                .addPlayStore("org.example.workresttimer")
                .addItem(copyrightsElement);

        ((ViewGroup) rootView).addView(aboutPage.create());

        ToolbarHelper.prepareToolbar(getActivity());
        ToolbarHelper.setTitle(getActivity(), R.string.about_fragment_bar_title);

        return rootView;
    }

    /**
     * Only exact locale matches count. For example, ru_UA or ru_KZ is neither Locale("ru") nor
     * Locale("ru","RU"), so those locales get the default URLs.
     */
    private static boolean isRuLocale() {
        return Locale.getDefault().equals(LocaleUtils.toLocale("ru")) || Locale.getDefault().equals(LocaleUtils.toLocale("ru_RU"));
    }

    private String getInstructionUrl() {
        if (isRuLocale())
            return getString(R.string.instruction_site_ru);
        else
            return getString(R.string.instruction_site);
    }

    private String getThankYouPageUrl() {
        if (isRuLocale())
            return getString(R.string.thank_you_page_site_ru);
        else
            return getString(R.string.thank_you_page_site);
    }

    private ContextThemeWrapper getThemedWrappedContext() {
        // Opens the default Realm only to read the first Settings row.
        Realm realm = Realm.getDefaultInstance();
        Settings settings = realm.where(Settings.class).findFirst();
        // The theme flag is copied into a primitive before the Realm is closed, because a managed
        // object cannot be read after close. If no Settings row exists, the light style is used.
        boolean darkTheme = settings != null && settings.isDarkTheme();
        realm.close();
        if (darkTheme) {
            return new ContextThemeWrapper(getContext(), R.style.about_About_wrapper_dark);
        } else {
            return new ContextThemeWrapper(getContext(), R.style.about_About_wrapper_white);
        }
    }

    private Element getEmailElement() {
        Element emailElement = new Element();
        emailElement.setTitle(getString(R.string.about_email_title));
        emailElement.setIconDrawable(R.drawable.about_icon_email);
        emailElement.setIconTint(R.color.about_item_icon_color);

        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. The subject carries
        // the app name, the version label and the version number.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + getString(R.string.about_email)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getAppVersion());
        emailElement.setIntent(emailIntent);

        return emailElement;
    }

    private Element getCopyRightsElement() {
        Element copyRightsElement = new Element();
        // The year comes from the device calendar each time the view is created, and it is put
        // into the copy_right format string.
        final String copyrights = String.format(getString(R.string.copy_right), Calendar.getInstance().get(Calendar.YEAR));
        copyRightsElement.setTitle(copyrights);
        copyRightsElement.setIconDrawable(R.drawable.about_icon_copy_right);
        copyRightsElement.setIconTint(R.color.about_item_icon_color);
        copyRightsElement.setIconNightTint(android.R.color.white);
        copyRightsElement.setGravity(Gravity.CENTER);
        copyRightsElement.setOnClickListener(view -> Toast.makeText(getContext(), copyrights, Toast.LENGTH_SHORT).show());
        return copyRightsElement;
    }

    private String getAppVersion() {
        return String.format("%s %s %s", getString(R.string.app_name), getString(R.string.about_version), "3.3.9");
    }
}
