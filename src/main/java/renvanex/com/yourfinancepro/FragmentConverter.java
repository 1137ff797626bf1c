/*
 * Converts an amount between two currencies using rates stored in the database, and refreshes
 * those rates from the bank's SOAP service each time the view is created. onCreateView inflates
 * the layout, starts ConverterTask, and wires a watcher on the source field and listeners on both
 * spinners; each of them recomputes the target field with the same formula. ConverterTask fetches
 * rates through loadCourses off the main thread, then on the main thread reloads the currency
 * list, fills both spinners and sets the starting pair. fromValue and toValue are spinner
 * positions shared by all the listeners and index into currencyArrayList, so the list and the
 * spinners' adapters must keep the same order.
 */
package renvanex.com.yourfinancepro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import renvanex.com.yourfinancepro.model.Currency;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FragmentConverter extends Fragment {

    private EditText curFromEditText;
    private EditText curToEditText;
    private Spinner curFromSpinner;
    private Spinner curToSpinner;
    private DBConnection db;

    /**
     * Currencies in spinner order: read from the database at creation, then replaced by the
     * refreshed list when ConverterTask finishes.
     */
    private ArrayList<Currency> currencyArrayList;

    /**
     * Spinner positions of the source and target currencies; both are 0 until onPostExecute sets 0
     * and 1 and the spinners report their selections.
     */
    private int fromValue;
    private int toValue;

    /**
     * Raw text of the last service reply, written by ConverterTask's background step.
     */
    private String resultText = "";
    private TextView converterTextView;

    /**
     * SOAP action, namespace, method and endpoint of the rates service called by loadCourses.
     */
    private static final String SOAP_ACTION = "http://web.cbr.ru/GetCursOnDateXML";
    private static final String NAMESPACE = "http://web.cbr.ru/";
    private static final String METHOD_NAME = "GetCursOnDateXML";
    private static final String URL = "http://www.cbr.ru/DailyInfoWebServ/DailyInfo.asmx?WSDL";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.converter, container, false);
        db = FinanceApplication.getInstance().getDBConnection();
        // The task starts before the views below are looked up. This order works because
        // onPostExecute is posted to the main thread and cannot run until this method has
        // returned.
        ConverterTask task = new ConverterTask();
        task.execute();
        curFromEditText = (EditText) rootView.findViewById(R.id.curFromEditText);
        // Stored rates from earlier fetches, so conversions made before the new fetch completes
        // use these values.
        currencyArrayList = db.getCurrency();
        final TextWatcher fromWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is skipped, so clearing the amount leaves the last result shown; so is
                // a partial number such as "." or "-".
                if (s.length() != 0) {
                    double sum;
                    try {
                        sum = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    Log.d("SUM", Double.toString(sum));
                    double courseTo = currencyArrayList.get(toValue).getCourse();
                    Log.d("COURSE_TO", Double.toString(courseTo));
                    double courseFrom = currencyArrayList.get(fromValue).getCourse();
                    Log.d("COURSE_FROM", Double.toString(courseFrom));
                    // k is the rouble price of the source quote over that of the target quote.
                    // With a source course of 60 per 1 unit and a target course of 55 per 100
                    // units, an amount of 1 gives k = 1.0909, and 1.0909 × 100 / 1 = 109.09 target
                    // units.
                    double k = (courseFrom / courseTo);
                    double result = k * sum;
                    Log.d("K", Double.toString(k));
                    // Courses of some currencies are quoted per 10, 100, 1000 or 10000 units: the
                    // amount goes into roubles by the source unit and out by the target unit. Going
                    // through Double.toString keeps the short decimal form, so 2.345 rounds HALF_UP
                    // to 2.35 instead of carrying binary noise.
                    BigDecimal converted = new BigDecimal(Double.toString(
                            result * getUnit(toValue) / getUnit(fromValue))).setScale(2, BigDecimal.ROUND_HALF_UP);
                    curToEditText.setText(converted.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                curToEditText.clearFocus();
            }
        };
        curFromEditText.addTextChangedListener(fromWatcher);
        // Assigned after fromWatcher is attached, but before any user edit can fire that watcher.
        curToEditText = (EditText) rootView.findViewById(R.id.curToEditText);
        TextWatcher toWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing and then re-adding leaves fromWatcher attached to the source field
                // after each edit of the target; an edit of the target never triggers a conversion
                // itself.
                curFromEditText.removeTextChangedListener(fromWatcher);
                curFromEditText.addTextChangedListener(fromWatcher);
            }
        };
        curToEditText.addTextChangedListener(toWatcher);
        curFromSpinner = (Spinner) rootView.findViewById(R.id.spinnerCurrencyFrom);
        curToSpinner = (Spinner) rootView.findViewById(R.id.spinnerCurrencyTo);
        curFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored even when no amount is entered, so the next edit of the
                // source uses the new currency.
                fromValue = position;
                if (curFromEditText.getText().length() == 0) {
                    return;
                }
                double courseTo = currencyArrayList.get(toValue).getCourse();
                Log.d("COURSE_TO", Double.toString(courseTo));
                double courseFrom = currencyArrayList.get(fromValue).getCourse();
                Log.d("COURSE_FROM", Double.toString(courseFrom));
                double k = (courseFrom / courseTo);
                double curFrom;
                try {
                    // A non-numeric amount leaves the target field as it was.
                    curFrom = Double.parseDouble(curFromEditText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                Log.d("FROM", Double.toString(curFrom));
                double result = k * curFrom;
                Log.d("K", Double.toString(k));
                BigDecimal converted = new BigDecimal(Double.toString(
                        result * getUnit(toValue) / getUnit(fromValue))).setScale(2, BigDecimal.ROUND_HALF_UP);
                curToEditText.setText(converted.toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        curToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                toValue = position;

                // The target first shows the raw stored course of the new currency. It keeps that
                // text when the source is empty or cannot be parsed; otherwise the converted
                // amount below replaces it.
                String course = Double.toString(currencyArrayList.get(position).getCourse());
                curToEditText.setText(course);
                if (curFromEditText.getText().length() == 0) {
                    // With no amount entered, an error hint is attached to the source field
                    // instead of converting.
                    curFromEditText.setError(getResources().getString(R.string.add_sum_warning));
                } else {
                    double sum;
                    try {
                        sum = Double.parseDouble(curFromEditText.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    double courseTo = currencyArrayList.get(toValue).getCourse();
                    Log.d("COURSE_TO", Double.toString(courseTo));
                    double courseFrom = currencyArrayList.get(fromValue).getCourse();
                    Log.d("COURSE_FROM", Double.toString(courseFrom));
                    double k = (courseFrom / courseTo);
                    Log.d("K", Double.toString(k));
                    double result = k * sum;
                    if (curFromEditText.getText().length() != 0) {
                        BigDecimal converted = new BigDecimal(Double.toString(
                                result * getUnit(toValue) / getUnit(fromValue))).setScale(2, BigDecimal.ROUND_HALF_UP);
                        curToEditText.setText(converted.toString());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        converterTextView = (TextView) rootView.findViewById(R.id.converterTextView);
        return rootView;
    }

    /**
     * How many units of the currency at this spinner position the bank quotes its rate for.
     */
    private double getUnit(int position) {
        // Maps the position to the currency's letter code, then maps the code to its quote unit; a
        // position outside the list throws from get.
        return getUnit(currencyArrayList.get(position).getChCode());
    }

    /**
     * Letter codes whose rates are quoted for a multiple of units; any other code counts as 1
     * unit. For example, getUnit("JPY") is 100, so the course stored for JPY is the price of 100
     * units.
     */
    static double getUnit(String chCode) {
        switch (chCode) {
            case "AMD": case "HUF": case "KZT": case "JPY":
                return 100;
            case "BYR":
                return 10000;
            case "INR": case "KGS": case "MDL": case "NOK": case "UAH": case "CZK": case "SEK": case "ZAR":
                return 10;
            case "UZS": case "KRW":
                return 1000;
            default:
                return 1;
        }
    }

    // Adapter for the currency spinners
    class ConverterAdapter extends BaseAdapter {
        Context context;
        ArrayList<Currency> names;
        LayoutInflater inflater;

        /**
         * Keeps the list by reference; both spinners get adapters over the same currencyArrayList
         * instance.
         */
        ConverterAdapter(Context context, ArrayList<Currency> names) {
            this.context = context;
            this.names = names;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count comes from a fresh database query on every call rather than from names, so
            // getItem and getView stay in range only while the table size equals names.size().
            return db.getCurrency().size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses the recycled row when the spinner supplies one, and inflates only when
            // convertView is null.
            if (view == null) {
                view = inflater.inflate(R.layout.currency_item, parent, false);
            }
            TextView currencyName = (TextView) view.findViewById(R.id.currencyName);
            ImageView currencyImageView = (ImageView) view.findViewById(R.id.currencyImageView);
            if (names.get(position).getPath() != null) {
                // The stored path is parsed as a decimal drawable resource id. A row without a
                // path keeps whatever image its reused view last showed.
                currencyImageView.setImageResource(Integer.parseInt(names.get(position).getPath()));
            }
            currencyName.setText(names.get(position).getChCode());
            return view;
        }
    }

    /**
     * Fetches the day's rates from the bank's SOAP service into the database, as the converter and
     * the account edit use them; answers the reply's text, or "" when the call fails.
     */
    static String loadCourses(DBConnection db) {
        // Stays "" when the call fails before the reply is read.
        String resultText = "";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Turns on ksoap2's .NET mode to match the ASMX endpoint.
        envelope.dotNet = true;
        // The request date is the device's current local time, formatted without a time zone.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String date = sd.format(new Date());
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("On_date");
        propertyInfo.setValue(date);
        Log.d("DATE_CUR", date);
        request.addProperty(propertyInfo);
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            // Any network, cast or parse failure is caught below and only logged; the rates
            // already stored are kept.
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            resultText = resultsRequestSOAP.toString();
            Log.d("RESULT", resultsRequestSOAP.toString());
            // The first child of the response, then its first child, holds the list of currencies
            SoapObject result = (SoapObject) resultsRequestSOAP.getProperty(0);
            SoapObject currencies = (SoapObject) result.getProperty(0);
            // Each entry's children are read by position: 0 is the name, 2 the course, 3 the code
            // and 4 the letter code. Only the letter code and the course reach the database.
            for (int i = 0; i < currencies.getPropertyCount(); i++) {
                Log.d("PROPERTY_COUNT", Integer.toString(currencies.getPropertyCount()));
                SoapObject entry = (SoapObject) currencies.getProperty(i);
                String name = entry.getProperty(0).toString();
                Log.d("NAME", name);
                String course = entry.getProperty(2).toString();
                Log.d("PROP_3", course);
                String code = entry.getProperty(3).toString();
                Log.d("CODE", code);
                String chCode = entry.getProperty(4).toString();
                Log.d("CH_CODE", chCode);
                // A course that does not parse as a double throws and ends the loop, so entries
                // before it are already stored and the ones after it are not.
                db.updateCourse(chCode, Double.parseDouble(course));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultText;
    }

    /**
     * Runs loadCourses off the main thread, then binds the refreshed list to both spinners on the
     * main thread.
     */
    class ConverterTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {
            resultText = loadCourses(db);
            return null;
        }

        /**
         * Returns true as soon as a currency with this letter code is found, otherwise false. As a
         * side effect, it replaces currencyArrayList with a fresh read.
         */
        private boolean checkCurrency(String chCode) {
            boolean flag = false;
            currencyArrayList = db.getCurrency();
            for (Currency currency : currencyArrayList) {
                if (currency.getChCode().equals(chCode)) {
                    flag = true;
                    break;
                } else {
                    flag = false;
                }
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A screen left before the rates came has no activity to show them in.
            if (getActivity() == null) {
                return;
            }
            // Reloaded after the fetch so the spinners and listeners use the updated courses.
            currencyArrayList = db.getCurrency();
            for (Currency currency : currencyArrayList) {
                Log.d("CH_CODE", currency.getChCode());
                Log.d("COURSE", Double.toString(currency.getCourse()));
            }
            Log.d("SIZE", Integer.toString(currencyArrayList.size()));
            // Both spinners share one list, so a position means the same currency in each.
            // Position 1 is used below, so at least two currencies must be stored.
            curFromSpinner.setAdapter(new ConverterAdapter(getActivity(), currencyArrayList));
            curFromSpinner.setSelection(0);
            curToSpinner.setAdapter(new ConverterAdapter(getActivity(), currencyArrayList));
            curToSpinner.setSelection(1);
            // Setting the source text runs fromWatcher at once with the positions still unset; the
            // next line then overwrites whatever it wrote to the target with "1".
            curFromEditText.setText(Double.toString(currencyArrayList.get(1).getCourse()));
            curToEditText.setText("1");
            // The positions are also set directly, so conversions use the right pair even before
            // the spinners report their selections.
            fromValue = 0;
            toValue = 1;
        }
    }
}
