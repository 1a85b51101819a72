package vika127.android.app.orders;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.utils.AppSession;
import vika127.android.app.R;
import vika127.android.app.activities.BaseActivity;

/**
 * The user-profile dialog: the customer's profile (ProfileInfoFragment) over the screen that asked
 * for it (its argument source_screen names that screen), and the session's address to edit. Saving
 * adds it, or updates it by its id, as the customer's default address (code 22); a guest's address
 * (one with the guest's email, nobody logged in) is kept on the device. Once saved, the dialog
 * closes and the screen underneath loads again; a refusal shows the shop's message.
 */
public class UserProfileDialog extends DialogFragment {
    private static final int[] ADDRESS_FIELDS = {R.id.address_first_name, R.id.address_last_name, R.id.address_street,
            R.id.address_city, R.id.address_state, R.id.address_country, R.id.address_pincode, R.id.address_phone};
    private static final String[] ADDRESS_KEYS = {"first_name", "last_name", "address1", "city", "state", "country",
            "pincode", "mobile"};

    private View view;
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        onSaved(message.getData());
        return true;
    }));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_user_profile, container, false);
        JsonObject address = addressJson();
        for (int i = 0; i < ADDRESS_FIELDS.length; i++) {
            ((EditText) view.findViewById(ADDRESS_FIELDS[i])).setText(
                    address.has(ADDRESS_KEYS[i]) ? address.get(ADDRESS_KEYS[i]).getAsString() : "");
        }
        view.findViewById(R.id.address_save_button).setOnClickListener(button -> save());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            ProfileInfoFragment profile = new ProfileInfoFragment();
            profile.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.user_profile_container, profile).commit();
        }
    }

    /** The session's address (an empty one when there is none) as JSON, in AddressModel's field names. */
    private JsonObject addressJson() {
        AddressModel address = AppSession.getInstance(requireContext()).getAddressModel();
        return new Gson().toJsonTree(address == null ? new AddressModel() : address).getAsJsonObject();
    }

    private void save() {
        JsonObject json = addressJson();
        for (int i = 0; i < ADDRESS_FIELDS.length; i++) {
            json.addProperty(ADDRESS_KEYS[i], ((EditText) view.findViewById(ADDRESS_FIELDS[i])).getText().toString().trim());
        }
        AddressModel address = new Gson().fromJson(json, AddressModel.class);
        AppSession.getInstance(requireContext()).setAddressModel(address);
        Bundle request = new Bundle();
        request.putString("TAG", getString(TextUtils.isEmpty(address.getId()) ? R.string.add : R.string.tag_update));
        if (!Utility.getInstance(requireContext()).IsUserLoggedIn() && !TextUtils.isEmpty(address.getEmail())) {
            request.putString(getString(R.string.guest_email), address.getEmail());
            request.putParcelable(getString(R.string.address_model), address);
        }
        view.findViewById(R.id.address_save_button).setEnabled(false);
        ((BaseActivity) requireActivity()).sendRequest(22, request, replyTo);
    }

    private void onSaved(Bundle reply) {
        if (!isAdded()) {
            return;
        }
        view.findViewById(R.id.address_save_button).setEnabled(true);
        if (!reply.getBoolean("REQUEST_STATUS")) {
            TextView message = view.findViewById(R.id.address_message);
            message.setText(reply.getString(getString(R.string.message), getString(R.string.unexpected_error)));
            message.setVisibility(View.VISIBLE);
            return;
        }
        Fragment screen = requireFragmentManager().findFragmentById(R.id.main_frame_container);
        dismiss();
        if (screen instanceof LibraryFragment) {
            ((LibraryFragment) screen).refresh();
        }
    }
}
