/*
 * Turns JSON streams, push payloads, DonationRequest objects and Parse query results into value
 * objects and saves them through DAOs from TelriVan.DAO. Stream-based methods read the text with
 * getJsonObject and walk an array under a fixed key, skipping entries that lack required keys.
 * parseCity and parseAndSaveFeature first check the database and do nothing if rows already exist.
 * Every method catches its own exceptions and only prints or logs them, so callers never see a
 * failure, and rows saved before an error stay saved.
 */
package com.telrivan.csr.parser;

import android.util.Log;

import com.parse.ParseObject;
import com.telrivan.csr.R;
import com.telrivan.csr.TelriVan;
import com.telrivan.csr.database.dao.CityDao;
import com.telrivan.csr.database.dao.CountryDao;
import com.telrivan.csr.database.dao.FeatureDao;
import com.telrivan.csr.database.dao.NotificationDao;
import com.telrivan.csr.database.dao.PostRequirementDao;
import com.telrivan.csr.database.dao.StatesDao;
import com.telrivan.csr.utils.Constants;
import com.telrivan.csr.vo.City;
import com.telrivan.csr.vo.Country;
import com.telrivan.csr.vo.DonationRequest;
import com.telrivan.csr.vo.Feature;
import com.telrivan.csr.vo.Notification;
import com.telrivan.csr.vo.PostRequirement;
import com.telrivan.csr.vo.States;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	/**
	 * Log tag is the fully qualified class name.
	 */
	private final String TAG = Parser.class.getName();

	/**
	 * Every state read here is tied to Constants.INDIA_GEONAME_ID whatever the input holds. Unlike
	 * parseCity, it does not count existing rows first.
	 */
	public void parseIndianState(InputStream data) {

		try {

			StatesDao statesDao = TelriVan.DAO
					.getDao(States.class);
			JSONObject jsonObject = getJsonObject(data);

			// The cast assumes "geonames" holds an array; a ClassCastException is unchecked and is
			// not among the exceptions caught below.
			JSONArray jsonArray = (JSONArray) jsonObject.get("geonames");

			for (int index = 0; index < jsonArray.length(); ++index) {
				JSONObject child = jsonArray.getJSONObject(index);
				if (child.has("name") && child.has("geonameId")) {
					States state = new States();
					state.setParentGeoNameId(Constants.INDIA_GEONAME_ID);
					state.setStateName(child.getString("name"));
					state.setGeoNameID(child.getString("geonameId"));
					// Each entry is saved as it is read, so an exception partway through keeps the
					// earlier rows.
					statesDao.save(state);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Country entries use the "countryName" key rather than "name", and no parent id is set.
	 */
	public void parseCountry(InputStream data) {

		try {
			CountryDao countryDao = TelriVan.DAO
					.getDao(Country.class);
			JSONObject jsonObject = getJsonObject(data);

			JSONArray jsonArray = (JSONArray) jsonObject.get("geonames");

			for (int index = 0; index < jsonArray.length(); ++index) {
				JSONObject child = jsonArray.getJSONObject(index);
				if (child.has("countryName") && child.has("geonameId")) {
					Country country = new Country();
					country.setCountryName(child.getString("countryName"));
					country.setGeoNameID(child.getString("geonameId"));
					countryDao.save(country);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	public void parseCity(InputStream data, String stateGeoNameID) {

		try {

			CityDao cityDao = TelriVan.DAO.getDao(City.class);
			// Example: if three cities with this state id are stored, count is 3, so the stream is
			// never read and nothing is saved.
			long count = cityDao.getCityCount(stateGeoNameID);
			if(count > 0){
				Log.i(TAG, "City already availbale in DB");
			}else{

				JSONObject jsonObject = getJsonObject(data);

				JSONArray jsonArray = (JSONArray) jsonObject.get("geonames");

				for (int index = 0; index < jsonArray.length(); ++index) {
					JSONObject child = jsonArray.getJSONObject(index);
					if (child.has("name") && child.has("geonameId")) {
						City city = new City();
						city.setGeoNameId(child.getString("geonameId"));
						city.setName(child.getString("name"));
						// The parent id comes from the argument, not from the JSON entry.
						city.setParentGeoNameID(stateGeoNameID);
						cityDao.save(city);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Lines are joined without separators, which is fine for JSON but drops newlines inside the
	 * text. Returns an empty object on a read or parse error, so callers fail on the missing key
	 * with a JSONException that their catch blocks handle.
	 */
	private JSONObject getJsonObject(InputStream data) {
		// The reader wraps the caller's stream and is not closed here, so closing it stays with
		// the caller.
		try {
			BufferedReader streamReader = new BufferedReader(
					new InputStreamReader(data, "UTF-8"));

			StringBuilder responseStrBuilder = new StringBuilder();

			String inputStr;
			while ((inputStr = streamReader.readLine()) != null)
				responseStrBuilder.append(inputStr);
			return new JSONObject(responseStrBuilder.toString());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
	
	
	/**
	 * A null argument is ignored. Each field is optional on its own, but the notification is saved
	 * only when both message and number are present and non-empty. For example, {"message":"Need
	 * help","number":""} is dropped. The date is stored as the raw string. Any exception,
	 * including one from the DAO, is only printed.
	 */
	public void parseNotification(JSONObject jsonObject) {
		
		Notification notificationObject;
		if(jsonObject != null){
			try {
				notificationObject = new Notification();
				NotificationDao notificationDao = TelriVan.DAO.getDao(Notification.class);
				if(jsonObject.has("message")){
					Log.i(TAG,"message : "+jsonObject.getString("message"));
					notificationObject.setMessage(jsonObject.getString("message"));
				}
				if(jsonObject.has("number")){
					Log.i(TAG,"number : "+jsonObject.getString("number"));
					notificationObject.setNumber(jsonObject.getString("number"));
				}
				
				if(jsonObject.has("date")){
					String date = jsonObject.getString("date");
					notificationObject.setRequestDate(date);
				}
				
				boolean isValid = (notificationObject.getMessage() != null 
						&& !notificationObject.getMessage().isEmpty()
						&& notificationObject.getNumber() != null
						&& !notificationObject.getNumber().isEmpty());
				
				if(isValid){
					notificationDao.saveNotification(notificationObject);
				}
								
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * If the feature table already has any row, the stream is not read. Otherwise each entry under
	 * "featurs" that has title, description and icon becomes one saved Feature, and the icon value
	 * is stored as a drawable image name.
	 */
	public void parseAndSaveFeature(InputStream data) {

		Feature feature = null;
		try {
			FeatureDao featureDao = TelriVan.DAO
					.getDao(Feature.class);

			if(featureDao.getFeatureList().size()>0){
				Log.i(TAG, "feature are already in DB no ned to parse");
			}else{
				JSONObject jsonObject = getJsonObject(data);

				JSONArray jsonArray = (JSONArray) jsonObject.get("featurs");

				for (int index = 0; index < jsonArray.length(); ++index) {
					JSONObject child = jsonArray.getJSONObject(index);
					boolean isValid = (child.has("title") 
							&& child.has("description")
							&& child.has("icon"));
					if (isValid) {
						feature = new Feature();
						feature.setDescription(child.getString("description"));
						feature.setTitle(child.getString("title"));
						feature.setdrawableImageName(child.getString("icon"));
						featureDao.saveFeature(feature);
					}
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	
		
	}
		
	/**
	 * Builds the stored message from R.string.post_msg_format with the requester name and blood
	 * group. The number, city, state, country and created date are copied across. createOrUpdate
	 * is used here rather than save.
	 */
	public void parsePostRequirement(DonationRequest donationRequest) {
		
		PostRequirement postRequirementObject;
		if(donationRequest != null){
			try {
				postRequirementObject = new PostRequirement();
				PostRequirementDao postRequirementDao = TelriVan.DAO.getDao(PostRequirement.class);
				String messageFormat = TelriVan.getAppInstance().getApplicationContext().getResources()
								 .getString(R.string.post_msg_format);
				
				String message = String.format(messageFormat,
						donationRequest.getRequesterName(), donationRequest.getRequiredBloodGroup()); 
				postRequirementObject.setMessage(message);
				postRequirementObject.setNumber(donationRequest.getNumber());
				postRequirementObject.setRequesterCity(donationRequest.getRequesterCity());
				postRequirementObject.setRequesterState(donationRequest.getRequesterState());
				postRequirementObject.setRequesterCountry(donationRequest.getRequesterCountry());
				
				postRequirementObject.setRequestDate(donationRequest.getCreatedDate());
				
				// String.format never returns null, so the message test fails only when the
				// formatted text is empty; in practice a missing or empty number is what blocks
				// the save.
				boolean isValid = (postRequirementObject.getMessage() != null 
						&& !postRequirementObject.getMessage().isEmpty()
						&& postRequirementObject.getNumber() != null
						&& !postRequirementObject.getNumber().isEmpty());
				
				if(isValid){
					postRequirementDao.createOrUpdate(postRequirementObject);
				}
								
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	
	}


	/**
	 * geonameId comes from Parse as a Number and is stored as its int value in decimal. For
	 * example, 1234 becomes "1234", and 12.7 would become "12". If any read throws, for example
	 * intValue on a null number, the single catch logs one error and the remaining items are
	 * skipped.
	 */
	public void parseState (List<ParseObject> stateList) {
		if (stateList != null && stateList.size() > 0 ) {
			try {
				StatesDao statesDao = TelriVan.DAO.getDao(States.class);
				for (ParseObject stateData : stateList) {
					States stateObject = new States();
					Log.d(TAG, "country ID ="+stateData.getString("countryId"));
					stateObject.setParentGeoNameId(stateData.getString("countryId"));
					Log.d(TAG, "geonameId ="+Integer.toString(stateData.getNumber("geonameId").intValue()));
					stateObject.setGeoNameID(Integer.toString(stateData.getNumber("geonameId").intValue()));
					Log.d(TAG, "name ="+stateData.getString("name"));
					stateObject.setStateName(stateData.getString("name"));
					statesDao.save(stateObject);
				}
			} catch (Exception e) {
				Log.e(TAG, "Error in saving State Data");
			}
		}
	}

	public void parseCity (List<ParseObject> cityList) {
		if (cityList != null && cityList.size() > 0) {
			try {
				CityDao cityDao = TelriVan.DAO.getDao(City.class);
				for (ParseObject cityData : cityList) {
					City city = new City();

					// The same Number-to-int-string conversion as in parseState, so ids from both
					// sources compare as equal strings.
					city.setGeoNameId(Integer.toString(cityData.getNumber("geonameId").intValue()));
					city.setParentGeoNameID(cityData.getString("stateId"));
					city.setName(cityData.getString("name"));
					// Latitude and longitude are kept as strings read from "lat" and "lng".
					city.setLattitude(cityData.getString("lat"));
					city.setLongitude(cityData.getString("lng"));
					// Any exception ends the loop with nothing logged, and cities saved before it
					// remain.
					cityDao.save(city);
				}
			} catch (Exception e) {

			}
		}
	}

}
