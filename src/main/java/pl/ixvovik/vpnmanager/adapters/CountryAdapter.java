/*
 * Adapter that shows an array of country names; each row pairs the name with its flag drawable
 * when FlagUtil finds one, and a row's position doubles as its item id.
 */
package pl.ixvovik.vpnmanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pl.ixvovik.vpnmanager.R;
import pl.ixvovik.vpnmanager.utils.FlagUtil;

public class CountryAdapter extends BaseAdapter {

  private String[] countries;
  private LayoutInflater inflater;

  public CountryAdapter(Context applicationContext, String[] countries) {
    this.countries = countries;
    inflater = LayoutInflater.from(applicationContext);
  }

  @Override
  public int getCount() {
    return countries.length;
  }

  @Override
  public Object getItem(int i) {
    return countries[i];
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // A new row is inflated on every call, whatever view is passed in, and with a null root, so
    // the root's layout params from XML are not applied.
    view = inflater.inflate(R.layout.spinner_country_item, null);
    ImageView flagImageView = view.findViewById(R.id.spinner_country_flag);
    TextView countryTextView = view.findViewById(R.id.spinner_country_text);

    countryTextView.setText(countries[i]);
    int flagId = FlagUtil.getFlagDrawableIdByCountryName(countries[i]);
    // -1 is taken to mean no flag, and the image then keeps whatever the layout defines.
    if (flagId != -1) {
      flagImageView.setImageResource(flagId);
    }

    return view;
  }
}
