/*
 * Loads the assets file district.json into three parallel lists: province names, city names per
 * province, and district names per city. Index i of cityList and districtList belongs to
 * provinceList entry i, and index j inside them to that province's city j. loadDistricts reads the
 * whole file as one string and hands it to the parser. If reading fails, the caller's lists stay
 * untouched.
 */
package me.velvofen.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictLoader {
    private static String readDistrictJson(Context context) {
        StringBuilder builder;
        BufferedReader bufferedReader = null;
        InputStreamReader streamReader = null;
        try {
            streamReader = new InputStreamReader(context.getAssets().open("district.json"), "UTF-8");
            bufferedReader = new BufferedReader(streamReader);
            String line;
            builder = new StringBuilder();
            // readLine strips line terminators, so the lines are joined with nothing between them,
            // which JSON parsing does not need.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (null != streamReader) {
                    streamReader.close();
                }
                if (null != bufferedReader) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadDistricts(Context context,
                                     ArrayList<String> provinceList,
                                     ArrayList<ArrayList<String>> cityList,
                                     ArrayList<ArrayList<ArrayList<String>>> districtList) {
        String json = readDistrictJson(context);
        if (null != json) {
            parseDistricts(json, provinceList, cityList, districtList);
        }
    }

    /**
     * Expects an object whose "cityList" array holds provinces with name "p" and an optional city
     * array "c". Each city has name "n" and an optional array "a" of objects with name "s". For
     * {"cityList":[{"p":"A","c":[{"n":"B","a":[{"s":"C"}]}]}]} the lists become [A], [[B]] and
     * [[[C]]].
     */
    private static void parseDistricts(String data,
                                       ArrayList<String> provinceList,
                                       ArrayList<ArrayList<String>> cityList,
                                       ArrayList<ArrayList<ArrayList<String>>> districtList) {
        try {
            JSONObject dataJO = new JSONObject(data);
            JSONArray provinceArray = dataJO.getJSONArray("cityList");
            for (int i = 0; i < provinceArray.length(); i++) {
                JSONObject provinceJO = provinceArray.getJSONObject(i);
                provinceList.add(provinceJO.getString("p"));

                JSONArray cityArray;
                try {
                    cityArray = provinceJO.getJSONArray("c");
                } catch (Exception e) {
                    districtList.add(new ArrayList<ArrayList<String>>());
                    cityList.add(new ArrayList<String>());
                    continue;
                }
                ArrayList<String> single_p_list = new ArrayList<>();
                ArrayList<ArrayList<String>> single_p_list_district = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject p = cityArray.getJSONObject(j);
                    single_p_list.add(p.getString("n"));
                    JSONArray single_c_list;
                    try {
                        single_c_list = p.getJSONArray("a");
                    } catch (Exception e) {
                        // A city without "a" likewise gets an empty district list, which keeps
                        // position j aligned with the city name added above.
                        single_p_list_district.add(new ArrayList<String>());
                        continue;
                    }
                    ArrayList<String> st = new ArrayList<>();
                    for (int k = 0; k < single_c_list.length(); k++) {
                        st.add(single_c_list.getJSONObject(k).getString("s"));
                    }
                    single_p_list_district.add(st);
                }
                districtList.add(single_p_list_district);
                cityList.add(single_p_list);
            }
        }catch (JSONException e) {
            Log.d("DistrictUtil", "Parse district failed. " + e.toString());
        }
    }
}
