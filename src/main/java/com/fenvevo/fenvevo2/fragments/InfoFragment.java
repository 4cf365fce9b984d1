/*
 * Builds the information screen: a version line, a profile header, and rows that open the profile
 * or language screens, web pages, or a bug-report email. onCreate creates the
 * FragmentViewNavigator before the base call, and onViewCreated wires every row once the inflated
 * layout exists. Most link rows send an analytics event first and then open their page through
 * browseURL. The header reads the stored user from preferences and switches between a signed-in
 * look and a login prompt.
 */
package com.fenvevo.fenvevo2.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;
import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.app.App;
import com.fenvevo.fenvevo2.data_model.FenvevoUser;
import com.fenvevo.fenvevo2.data_model.preferences.Preferences;
import com.fenvevo.fenvevo2.di.PreferencesProvider;
import com.fenvevo.fenvevo2.ext.ui.ImageViewKt;
import com.fenvevo.fenvevo2.ui.navigation.FragmentViewNavigator;
import com.fenvevo.fenvevo2.ui.navigation.ViewNavigator;
import com.fenvevo.fenvevo2.utils.AnalyticsEvent;

import moxy.MvpAppCompatFragment;

public class InfoFragment extends MvpAppCompatFragment {
    /**
     * Static, so shared by all instances; set by newInstance and cleared in onDetach.
     */
    private static AppCompatActivity activity;

    private LinearLayout fenvevo;
    private LinearLayout language;
    private LinearLayout foundBug;
    private LinearLayout faq;
    private LinearLayout aboutUs;
    private LinearLayout buyFenvevo;
    private LinearLayout termUse;
    private LinearLayout privacyPolicy;
    private TextView versionTxt;
    private TextView tvAuthor;
    private TextView tvDescription;

    /**
     * Opens other screens from this fragment; created in onCreate so it exists before the click
     * handlers built in onViewCreated can use it.
     */
    private ViewNavigator viewNavigator;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponents(view);
    }

    public static InfoFragment newInstance(AppCompatActivity activity){
        InfoFragment.activity = activity;

        InfoFragment fragment = new InfoFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        viewNavigator = new FragmentViewNavigator(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; the components are wired in onViewCreated, after this returns.
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the static activity reference once this fragment is detached.
        activity = null;
    }


    private void initComponents(View view) {

        versionTxt = view.findViewById(R.id.version);

        // Shows the version label plus versionName from the package manager; if the package lookup
        // fails, the trace is printed and the text keeps whatever the layout gave it.
        try {
            Context context = requireContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            String version = pInfo.versionName;

            versionTxt.setText(getString(R.string.version) + " " + version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvAuthor = view.findViewById(R.id.tvAuthor);
        tvDescription = view.findViewById(R.id.tvDescription);

        fenvevo = view.findViewById(R.id.fenvevo);
        fenvevo.setOnClickListener(v -> {
            viewNavigator.showProfileFragment();
        });

        buyFenvevo = view.findViewById(R.id.buy_fenvevo_layout);
        buyFenvevo.setOnClickListener(v -> {
            App.Companion.sendEvent(AnalyticsEvent.AnalyticsEventBuyButtonClick, null);
            browseURL("https://acme.example/product/acme-display");
        });

        aboutUs = view.findViewById(R.id.about_layout);
        aboutUs.setOnClickListener(v -> {
            App.Companion.sendEvent(AnalyticsEvent.AnalyticsEventAboutButtonClick, null);
            browseURL("https://acme.example/about-us/");
        });

        language = view.findViewById(R.id.language_layout);
        language.setOnClickListener(v -> {
            viewNavigator.showLanguagesFragment();
        });

        foundBug = view.findViewById(R.id.found_bug);
        foundBug.setOnClickListener(v -> {

            App.Companion.sendEvent(AnalyticsEvent.AnalyticsEventBugReportButtonClick, null);

            // The address, subject and body are each Uri-encoded so that spaces and punctuation
            // survive inside the mailto query string.
            Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
            String uriText =
                    "mailto:" + Uri.encode("appsupport@acme.example") +
                            "?subject=" + Uri.encode("Acme Android Bug Report") +
                            "&body=" + Uri.encode("Hello, ");
            Uri uri = Uri.parse(uriText);

            intent.setData(uri);

            // If no app resolves the mailto intent, it falls back to ACTION_SEND typed
            // message/rfc822 with the same recipient, subject and body passed as extras; both
            // paths go through a chooser and show a toast if no activity is found.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(requireContext(), "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"appsupport@acme.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Acme Android Bug Report");
                intent.putExtra(Intent.EXTRA_TEXT, "Hello, ");

                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(requireContext(), "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }

            }

        });

        termUse = view.findViewById(R.id.term_us_lyaout);
        termUse.setOnClickListener(v -> {
            App.Companion.sendEvent(AnalyticsEvent.AnalyticsEventTermsButtonClick, null);
            browseURL("https://acme.example/terms");
        });

        privacyPolicy = view.findViewById(R.id.privacy_policy_lyaout);
        privacyPolicy.setOnClickListener(v -> {
            App.Companion.sendEvent(AnalyticsEvent.AnalyticsEventPrivacyButtonClick, null);
            browseURL("https://acme.example/app-privacy-policy/");
        });

        faq = view.findViewById(R.id.faq_layout);
        faq.setOnClickListener(v -> {
            App.Companion.sendEvent(AnalyticsEvent.AnalyticsEventFaqButtonClick, null);
            browseURL("http://support.acme.example");
        });


        // The stored user, if any, decides the header: with a user it shows their photo or a
        // default icon, their name or login in white, and an optional vehicle line; without one it
        // shows the login prompt in yellow.
        Preferences pref = PreferencesProvider.INSTANCE.invoke().getValue();

        FenvevoUser user = pref.getFenvevoUser();

        if(user != null) {

            // A photo URL that is null or empty counts as no photo, so the default icon is set
            // directly; otherwise the helper loads the URL with a circle-crop transform and is
            // also given the default icon resource.
            if(user.getPhotoUrl() != null && !user.getPhotoUrl().isEmpty()){

                RequestOptions options = RequestOptions.circleCropTransform();
                ImageView imgView = view.findViewById(R.id.img_profile);
                ImageViewKt.load(imgView, user.getPhotoUrl(), false, options, R.drawable.ic_device_smile, null);

            } else {
                ImageView imgView = view.findViewById(R.id.img_profile);
                imgView.setImageResource(R.drawable.ic_device_smile);
            }

            tvAuthor.setText(user.getNameOrLogin());
            tvAuthor.setTextColor(getContext().getColor(R.color.white));

            // With a vehicle number, the name is aligned to the bottom and the number is shown in
            // the description view; without one, the name is centered vertically and the
            // description is removed from layout with GONE.
            if(user.getVehicleNumber() != null){
                tvAuthor.setGravity(Gravity.BOTTOM);
                tvDescription.setText(user.getVehicleNumber());
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvAuthor.setGravity(Gravity.CENTER_VERTICAL);
                tvDescription.setVisibility(View.GONE);
            }

        } else {
            ImageView imgView = view.findViewById(R.id.img_profile);
            imgView.setImageResource(R.drawable.ic_device_smile);

            tvAuthor.setText(R.string.login);
            tvAuthor.setTextColor(getContext().getColor(R.color.yellow_background));
            tvAuthor.setGravity(Gravity.CENTER_VERTICAL);
            tvDescription.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the address with ACTION_VIEW, letting the system pick the app that handles it.
     */
    private void browseURL(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

}
