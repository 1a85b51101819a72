package ecommerce.plobalapps.shopify.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Messenger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.UUID;

import ecommerce.plobalapps.shopify.R;
import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.model.AddressModel;

/**
 * A guest's addresses (code 22 with a guest email): a guest has no account in the shop, so the
 * addresses are kept on this device under the guest's email ("guest_addresses" file). TAG list
 * answers them; add, tag_update and delete change them (by the address's id) and answer the list.
 */
public class AddressRequestTask extends CustomerTask {
    private final AddressModel address;

    public AddressRequestTask(int what, Messenger messenger, Context context, AddressModel address, String tag,
                              TaskListener listener) {
        super(what, messenger, context, listener);
        this.address = address;
        this.tag = tag;
    }

    public void start() {
        SharedPreferences store = context.getSharedPreferences("guest_addresses", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        ArrayList<AddressModel> addresses = gson.fromJson(store.getString(address.getEmail(), "[]"),
                new TypeToken<ArrayList<AddressModel>>() { }.getType());
        if (tag.equalsIgnoreCase(context.getString(R.string.add))) {
            address.setId(UUID.randomUUID().toString());
            addresses.add(address);
        } else if (tag.equalsIgnoreCase(context.getString(R.string.tag_update))) {
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).getId().equals(address.getId())) {
                    addresses.set(i, address);
                }
            }
        } else if (tag.equalsIgnoreCase(context.getString(R.string.delete))) {
            addresses.removeIf(saved -> saved.getId().equals(address.getId()));
        }
        store.edit().putString(address.getEmail(), gson.toJson(addresses)).commit();
        reply(addresses(context, addresses, null));
    }
}
