/*
 * Turns JSON reply text from the server into ints, strings, model objects and lists for the rest
 * of the app. Each public method takes one JSON string, builds a fresh JSONObject, reads named
 * keys with the strict get methods, and returns a scalar or a newly built model or list. Results
 * are stored in instance fields rather than locals, so a later call overwrites what an earlier one
 * stored. Failure handling differs by method: some null their result on a JSONException, while
 * others leave the field as it was and can return a value from an earlier call or a partly filled
 * model. No call order is needed between methods.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.util;

import android.util.Log;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.AvgFuelModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceDetailModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceHistoryModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceInfoModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceStatusModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceStatusSEModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DistanceModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DrivingDestinationModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DrivingModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.FaultModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.MonthStatisModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.TotalFuelModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.TrackingModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.UserGroupModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.UserInfoModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.VehicleConditionAnalysisModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WarmListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses server JSON replies into model objects. Every method writes its results into the shared
 * fields below instead of locals, so one instance must not be used from several threads at once. A
 * failed parse of the readers below returns -1 or null, never the result of an earlier call.
 */
public class ResolveData {
    /**
     * Top-level parse of the latest call; every method replaces it first, before reading any key.
     */
    private JSONObject jsonObject;
    /**
     * Holds either a nested object parsed from a string value or the current array element,
     * overwritten on each loop pass.
     */
    private JSONObject jsonObjectTemp;
    /**
     * Shared by returnState, returnMessageType and returnDeviceID; each one sets it on both the
     * success and the catch path, so a value never carries over between them.
     */
    private int state;
    /**
     * Keeps its last successful value and starts at 0, because returnLastLocID does not touch it
     * on failure.
     */
    private int LastLocID;
    /**
     * Starts as null and keeps its last successful value, for the same reason as LastLocID.
     */
    private String lastDeviceUtcDate;
    private UserInfoModel userInfo;
    private String userInfoStr;
    private DeviceInfoModel deviceInfo;
    private String deviceInfoStr;
    private DeviceDetailModel deviceDetail;
    /**
     * Each list field gets a new ArrayList per call, so a list handed out earlier is not altered
     * by a later call.
     */
    private ArrayList<DeviceStatusModel> deviceList;
    private ArrayList<DeviceStatusSEModel> deviceSEList;
    private ArrayList<UserGroupModel> groupList;
    private ArrayList<WarmListModel> warmList;
    private ArrayList<FaultModel> faultList;
    private ArrayList<DrivingDestinationModel> drivingDestinationList;
    private ArrayList<DeviceHistoryModel> deviceHistoryList;
    private ArrayList<String> fuelLvList;
    private ArrayList<String> totalLvList;
    private ArrayList<String> distanceList;
    private DeviceStatusModel deviceStatus;
    private DeviceStatusSEModel deviceStatusSE;
    private UserGroupModel userGroup;
    private WarmListModel warmListMod;
    private MonthStatisModel monthStatisModel;
    private VehicleConditionAnalysisModel vehicleConditionAnalysisModel;
    private FaultModel faultModel;
    private DrivingModel drivingModel;
    private DrivingDestinationModel drivingDestinationModel;
    private AvgFuelModel avgFuelModel;
    private TotalFuelModel totalFuelModel;
    private DistanceModel distanceModel;
    private TrackingModel trackingMod;
    private DeviceHistoryModel deviceHistory;
    /**
     * Length of the array read by whichever list method ran last; only used inside that call.
     */
    private int arrayLength;

    /**
     * Reads the integer "state" field. If the text does not parse or the key is missing, the
     * exception is only printed and the method returns -1, which no caller takes for success.
     */
    public int returnState(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            // For '{"state":0}' this gives 0; for '{"state":"x"}' getInt throws, so the catch sets
            // -1.
            state = jsonObject.getInt("state");
        } catch (JSONException e) {
            e.printStackTrace();
            state = -1;
        }
        return state;
    }
    /**
     * Stores into the same "state" field as returnState, and returns -1 on a failed parse too.
     */
    public int returnMessageType(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            // The key is spelled all in lower case, unlike the camelCase keys the other readers
            // use.
            state = jsonObject.getInt("messagetype");
        } catch (JSONException e) {
            e.printStackTrace();
            state = -1;
        }
        return state;
    }
    /**
     * Shares the "state" field too; a missing "deviceid" yields -1. getInt also accepts a numeric
     * string such as "42".
     */
    public int returnDeviceID(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            state = jsonObject.getInt("deviceid");
        } catch (JSONException e) {
            e.printStackTrace();
            state = -1;
        }
        return state;
    }

    /**
     * Returns null if the text fails to parse or any key is missing, never a half-filled model.
     */
    public DeviceDetailModel returnDeviceDetailModel(String jsonStr){
        try {
            jsonObject = new JSONObject(jsonStr);
            deviceDetail = new DeviceDetailModel();
            // id and speedLimit must be ints; the other nine values are read as strings, and any
            // one missing sends control to the catch.
            deviceDetail.id = jsonObject.getInt("id");
            deviceDetail.speedLimit = jsonObject.getInt("speedLimit");
            deviceDetail.name = jsonObject.getString("name");
            deviceDetail.sn = jsonObject.getString("sn");
            deviceDetail.type = jsonObject.getString("type");
            deviceDetail.phone = jsonObject.getString("phone");
            deviceDetail.carNum = jsonObject.getString("carNum");
            deviceDetail.userName = jsonObject.getString("userName");
            deviceDetail.cellPhone = jsonObject.getString("cellPhone");
            deviceDetail.hireExpireTime = jsonObject.getString("hireExpireTime");
            deviceDetail.createTime = jsonObject.getString("createTime");

        }catch (JSONException e) {
            e.printStackTrace();
            deviceDetail = null;
        }
        return deviceDetail;
    }

    /**
     * Has no -1 fallback: on a parse error or a missing "lastLocationID" the catch leaves
     * LastLocID alone, so the caller gets the value from the last successful call, or 0 if there
     * was none.
     */
    public int returnLastLocID(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            LastLocID = jsonObject.getInt("lastLocationID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return LastLocID;
    }

    /**
     * Same pattern as returnLastLocID: a failure returns the last successfully read date string,
     * or null before any success.
     */
    public String returnLastDeviceUtcDate(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            lastDeviceUtcDate = jsonObject.getString("lastDeviceUtcDate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lastDeviceUtcDate;
    }

    /**
     * Reads "userInfo" as text, then parses that text a second time into jsonObjectTemp, so the
     * four user fields come from the nested object, not the top level.
     */
    public UserInfoModel returnUserModel(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            userInfoStr = jsonObject.getString("userInfo");
            Log.i("userInfo",userInfoStr);
            jsonObjectTemp = new JSONObject(userInfoStr);
            // A missing "userInfo" or field returns null, not the model from an earlier call.
            userInfo = new UserInfoModel();
            userInfo.userID = jsonObjectTemp.getInt("userID");
            userInfo.userName = jsonObjectTemp.getString("userName");
            userInfo.loginName = jsonObjectTemp.getString("loginName");
            userInfo.timeZone = jsonObjectTemp.getString("timeZone");
        } catch (JSONException e) {
            e.printStackTrace();
            userInfo = null;
        }
        return userInfo;
    }


    /**
     * Uses the same double parse as returnUserModel. A missing "deviceInfo" returns null.
     */
    public DeviceInfoModel returnDeviceModel(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);

            deviceInfoStr = jsonObject.getString("deviceInfo");
            Log.i("deviceInfo",deviceInfoStr);
            jsonObjectTemp = new JSONObject(deviceInfoStr);

            // The model is created only after both parses succeed; a missing field inside the
            // nested object still reaches the catch, which discards the model.
            deviceInfo = new DeviceInfoModel();
            deviceInfo.deviceID = jsonObjectTemp.getInt("deviceID");
            deviceInfo.deviceName = jsonObjectTemp.getString("deviceName");
            deviceInfo.timeZone = jsonObjectTemp.getString("timeZone");
        } catch (JSONException e) {
            e.printStackTrace();
            deviceInfo = null;
        }
        return deviceInfo;
    }

    /**
     * A missing "arr", or an element that fails, returns null rather than the previous call's list
     * or a part of this one.
     */
    public ArrayList<DeviceStatusModel> returnDeviceList(String jsonStr) {
        Log.i("returnDeviceList",jsonStr);
        try {
            jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("arr");
            arrayLength = jsonArray.length();
            // The list is made before the loop, so an empty "arr" yields an empty list, while a
            // later element failure reaches the catch and the partial list is dropped.
            deviceList = new ArrayList<DeviceStatusModel>();
            // With a length of 0 the loop body would be skipped by its bound anyway; either way
            // zero iterations run.
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    // getJSONObject throws if an element is not an object, which ends the whole
                    // parse, not just that element.
                    jsonObjectTemp = jsonArray.getJSONObject(i);
                    deviceStatus = new DeviceStatusModel();
                    deviceStatus.id = jsonObjectTemp.getInt("id");
                    deviceStatus.name = jsonObjectTemp.getString("name");
                    deviceStatus.car = jsonObjectTemp.getString("car");
                    deviceStatus.status = jsonObjectTemp.getInt("status");
                    deviceStatus.icon = jsonObjectTemp.getString("icon");
                    deviceStatus.groupID = jsonObjectTemp.getInt("groupID");
                    // Coordinates are kept as the server's text rather than parsed into numbers.
                    deviceStatus.lat = jsonObjectTemp.getString("latitude");
                    deviceStatus.lng = jsonObjectTemp.getString("longitude");
                    deviceStatus.acc = jsonObjectTemp.getInt("acc");
                    deviceStatus.isGT08 = jsonObjectTemp.getInt("isGT08");
                    deviceList.add(deviceStatus);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            deviceList = null;
        }
        return deviceList;
    }

    /**
     * Reads a shorter per-device record from the same "arr" key as returnDeviceList: only id,
     * status, the two coordinates and acc. Failure handling matches returnDeviceList: null for any
     * JSONException, an empty list for an empty array.
     */
    public ArrayList<DeviceStatusSEModel> returnDeviceSEList(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("arr");
            arrayLength = jsonArray.length();
            deviceSEList = new ArrayList<DeviceStatusSEModel>();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    jsonObjectTemp = jsonArray.getJSONObject(i);
                    deviceStatusSE = new DeviceStatusSEModel();
                    deviceStatusSE.id = jsonObjectTemp.getInt("id");
                    deviceStatusSE.status = jsonObjectTemp.getInt("status");
                    deviceStatusSE.lat = jsonObjectTemp.getString("latitude");
                    deviceStatusSE.lng = jsonObjectTemp.getString("longitude");
                    deviceStatusSE.acc = jsonObjectTemp.getInt("acc");
                    deviceSEList.add(deviceStatusSE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            deviceSEList = null;
        }
        return deviceSEList;
    }

    /**
     * Same rules as returnDeviceList.
     */
    public ArrayList<UserGroupModel> returnGroupList(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("arr");
            arrayLength = jsonArray.length();
            groupList = new ArrayList<UserGroupModel>();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    jsonObjectTemp = jsonArray.getJSONObject(i);
                    userGroup = new UserGroupModel();
                    userGroup.id = jsonObjectTemp.getInt("id");
                    userGroup.name = jsonObjectTemp.getString("name");
                    groupList.add(userGroup);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            groupList = null;
        }
        return groupList;
    }

    /**
     * Returns null if the text fails to parse or any key is missing, never a half-filled model.
     */
    public TrackingModel returnTracking(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            trackingMod = new TrackingModel();
            trackingMod.deviceUtcDate = jsonObject.getString("deviceUtcDate");
            trackingMod.latitude = jsonObject.getString("latitude");
            trackingMod.longitude = jsonObject.getString("longitude");
            trackingMod.olatitude = jsonObject.getString("olatitude");
            trackingMod.olongitude = jsonObject.getString("olongitude");
            trackingMod.speed = jsonObject.getString("speed");
            // course, isStop and acc use getInt, so a non-numeric value in any of them discards
            // the whole model.
            trackingMod.course = jsonObject.getInt("course");
            trackingMod.isStop = jsonObject.getInt("isStop");
            trackingMod.icon = jsonObject.getString("icon");
            trackingMod.distance = jsonObject.getString("distance");
            trackingMod.acc = jsonObject.getInt("acc");
        } catch (JSONException e) {
            e.printStackTrace();
            trackingMod = null;
        }
        return trackingMod;
    }

    /**
     * Reads from "devices" rather than "arr". A missing key returns the previous call's list, or
     * null; an element that fails leaves only the elements before it.
     */
    public ArrayList<DeviceHistoryModel> returnDeviceHistoryList(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("devices");
            arrayLength = jsonArray.length();
            deviceHistoryList = new ArrayList<DeviceHistoryModel>();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    jsonObjectTemp = jsonArray.getJSONObject(i);
                    deviceHistory = new DeviceHistoryModel();
                    deviceHistory.date = jsonObjectTemp.getString("date");
                    deviceHistory.lat = jsonObjectTemp.getString("lat");
                    deviceHistory.lng = jsonObjectTemp.getString("lng");
                    // The short keys s, c and i fill speed, course and icon; course is kept as
                    // text here, whereas returnTracking reads it with getInt.
                    deviceHistory.speed = jsonObjectTemp.getString("s");
                    deviceHistory.course = jsonObjectTemp.getString("c");
                    deviceHistory.stop = jsonObjectTemp.getString("stop");
                    deviceHistory.stm = jsonObjectTemp.getString("stm");
                    deviceHistory.icon = jsonObjectTemp.getString("i");
                    deviceHistory.id = jsonObjectTemp.getInt("id");
                    deviceHistoryList.add(deviceHistory);
                }
            }
        } catch (JSONException e) {
            // Unlike the list methods above, the catch does not clear the field, which gives the
            // mixed results this method's own doc describes.
            e.printStackTrace();
        }
        return deviceHistoryList;
    }

    /**
     * Builds one WarmListModel per "arr" element. Errors are handled as in
     * returnDeviceHistoryList: a bad top level or a missing "arr" returns the list from the
     * previous call (or null), while a bad element returns the elements read before it.
     */
    public ArrayList<WarmListModel> returnWarmList(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("arr");
            arrayLength = jsonArray.length();
            warmList = new ArrayList<WarmListModel>();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    jsonObjectTemp = jsonArray.getJSONObject(i);
                    warmListMod = new WarmListModel();
                    warmListMod.id = jsonObjectTemp.getInt("id");
                    warmListMod.name = jsonObjectTemp.getString("name");
                    warmListMod.model = jsonObjectTemp.getString("model");
                    warmListMod.notificationType = jsonObjectTemp
                            .getInt("notificationType");
                    warmListMod.geoName = jsonObjectTemp.getString("geoName");
                    warmListMod.deviceDate = jsonObjectTemp
                            .getString("deviceDate");
                    warmListMod.createDate = jsonObjectTemp
                            .getString("createDate");
                    Log.i("returnWarmList_geoName",warmListMod.geoName);
                    warmList.add(warmListMod);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return warmList;
    }

    /**
     * Creates the model before any read, so a failure after that point returns a partly filled
     * model; for example, if "carStatus" is missing, only faultCountStr is set. If jsonStr itself
     * does not parse, the previous call's model, or null, comes back.
     */
    public VehicleConditionAnalysisModel returnVehicleConditionAnalysis(
            String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            vehicleConditionAnalysisModel = new VehicleConditionAnalysisModel();
            vehicleConditionAnalysisModel.faultCountStr = jsonObject
                    .getString("FaultCount");
            // "carStatus" is read as text and parsed again; all nine values after this come from
            // that nested object and are kept as strings.
            jsonObjectTemp = new JSONObject(jsonObject.getString("carStatus"));
            vehicleConditionAnalysisModel.deviceUtcTimeStr = jsonObjectTemp
                    .getString("deviceUtcTime");
            vehicleConditionAnalysisModel.vssStr = jsonObjectTemp
                    .getString("vss");
            vehicleConditionAnalysisModel.rpmStr = jsonObjectTemp
                    .getString("rpm");
            vehicleConditionAnalysisModel.ectStr = jsonObjectTemp
                    .getString("ect");
            vehicleConditionAnalysisModel.vpwrStr = jsonObjectTemp
                    .getString("vpwr");
            vehicleConditionAnalysisModel.loadingStr = jsonObjectTemp
                    .getString("loading");
            vehicleConditionAnalysisModel.fuelLvStr = jsonObjectTemp
                    .getString("fuelLv");
            vehicleConditionAnalysisModel.runTimeStr = jsonObjectTemp
                    .getString("runTime");
            vehicleConditionAnalysisModel.fuelStr = jsonObjectTemp
                    .getString("fuel");
            vehicleConditionAnalysisModel.distanceStr = jsonObjectTemp
                    .getString("distance");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vehicleConditionAnalysisModel;
    }

    /**
     * Same error rules as returnWarmList: the previous list or null for a bad top level or missing
     * "arr", and the elements before a bad one otherwise.
     */
    public ArrayList<FaultModel> returnFaultList(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("arr");
            arrayLength = jsonArray.length();
            faultList = new ArrayList<FaultModel>();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    jsonObjectTemp = jsonArray.getJSONObject(i);
                    faultModel = new FaultModel();
                    faultModel.id = jsonObjectTemp.getInt("id");
                    faultModel.deviceUtcTimeStr = jsonObjectTemp
                            .getString("deviceUtcTime");
                    faultModel.faultCodeStr = jsonObjectTemp
                            .getString("faultCode");
                    faultModel.faultDetailStr = jsonObjectTemp
                            .getString("faultDetail");
                    faultList.add(faultModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return faultList;
    }

    /**
     * Fills three summary strings from the top level, then builds the trip list from "arr". If
     * "arr" is missing, the summary fields are already set and the catch still returns the model.
     * On a bad top level the previous call's model, or null, is returned.
     */
    public DrivingModel returnDrivingModel(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            drivingModel = new DrivingModel();
            drivingModel.dayFuelLvStr=jsonObject.getString("dayFuelLv");
            drivingModel.drivingDistanceStr=jsonObject.getString("drivingDistance");
            drivingModel.avgFuelStr=jsonObject.getString("avgFuel");
            JSONArray jsonArray = jsonObject.getJSONArray("arr");
            arrayLength = jsonArray.length();
            drivingDestinationList = new ArrayList<DrivingDestinationModel>();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    jsonObjectTemp = jsonArray.getJSONObject(i);
                    drivingDestinationModel = new DrivingDestinationModel();
                    drivingDestinationModel.beginDateStr=jsonObjectTemp.getString("beginDate");
                    drivingDestinationModel.endDateStr=jsonObjectTemp.getString("endDate");
                    drivingDestinationModel.distanceStr=jsonObjectTemp.getString("distance");
                    drivingDestinationModel.formStr=jsonObjectTemp.getString("form");
                    drivingDestinationModel.toStr=jsonObjectTemp.getString("to");
                    drivingDestinationList.add(drivingDestinationModel);
                }
                // Sits inside the non-empty branch and after the loop, so for an empty array or a
                // failed element the model keeps whatever drivingDestinationList DrivingModel
                // starts with; returnAvgFuelModel and the two readers after it attach their lists
                // even when empty.
                drivingModel.drivingDestinationList=drivingDestinationList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return drivingModel;
    }

    /**
     * All five values are required strings; a missing one stops the reads there but the model is
     * still returned with the earlier fields set, and a failed parse of jsonStr returns the
     * previous call's model or null.
     */
    public MonthStatisModel returnMonthStatisModel(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            monthStatisModel = new MonthStatisModel();
            monthStatisModel.avgSpeedStr=jsonObject.getString("avgSpeed");
            monthStatisModel.totalDistanceStr=jsonObject.getString("totalDistance");
            monthStatisModel.totalTimeStr=jsonObject.getString("totalTime");
            monthStatisModel.monthFuelLvStr=jsonObject.getString("monthFuelLv");
            monthStatisModel.monthFuelCostsStr=jsonObject.getString("monthFuelCosts");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return monthStatisModel;
    }

    /**
     * Collects the "fuelLv" string of each "arr" element into a plain list, in array order; for
     * example, arr [{"fuelLv":"8.1"},{"fuelLv":"7.5"}] gives ["8.1","7.5"], and an empty arr gives
     * an empty list.
     */
    public AvgFuelModel returnAvgFuelModel(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            avgFuelModel = new AvgFuelModel();
            avgFuelModel.monthAvgFuelStr=jsonObject.getString("monthAvgFuel");
            JSONArray jsonArray = jsonObject.getJSONArray("arr");
            arrayLength = jsonArray.length();
            fuelLvList= new ArrayList<String>();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    jsonObjectTemp = jsonArray.getJSONObject(i);
                    String fuelLvStr=jsonObjectTemp.getString("fuelLv");
                    fuelLvList.add(fuelLvStr);
                }
            }
            // Runs after the loop, so the list is attached even when empty, but a failed element
            // skips this line and leaves fuelLvDataList unset on the returned model.
            avgFuelModel.fuelLvDataList=fuelLvList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return avgFuelModel;
    }

    /**
     * Same shape as returnAvgFuelModel with three summary strings in front; its per-element key is
     * also "fuelLv", collected into totalLvList in array order.
     */
    public TotalFuelModel returnTotalModel(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            totalFuelModel = new TotalFuelModel();
            totalFuelModel.monthTotalDistanceStr = jsonObject
                    .getString("monthTotalDistance");
            totalFuelModel.dayAvgDistanceStr = jsonObject
                    .getString("dayAvgDistance");
            totalFuelModel.monthFuelCostsStr = jsonObject
                    .getString("monthFuelCosts");
            JSONArray jsonArray = jsonObject.getJSONArray("arr");
            arrayLength = jsonArray.length();
            totalLvList= new ArrayList<String>();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    jsonObjectTemp = jsonArray.getJSONObject(i);
                    String fuelLvStr=jsonObjectTemp.getString("fuelLv");
                    totalLvList.add(fuelLvStr);
                }
            }
            // A missing summary key or "arr" skips this line as well, so the caller can get a
            // model whose list was never set.
            totalFuelModel.totalFuelLvDataList=totalLvList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return totalFuelModel;
    }

    /**
     * Same pattern again, but each "arr" element contributes its "distance" string; for example,
     * two elements holding "12.4" and "0" give ["12.4","0"].
     */
    public DistanceModel returnDistanceModel(String jsonStr) {
        try {
            jsonObject = new JSONObject(jsonStr);
            distanceModel = new DistanceModel();
            distanceModel.monthTotalDistanceStr = jsonObject
                    .getString("monthTotalDistance");
            distanceModel.dayAvgDistanceStr = jsonObject
                    .getString("dayAvgDistance");
            JSONArray jsonArray = jsonObject.getJSONArray("arr");
            arrayLength = jsonArray.length();
            distanceList= new ArrayList<String>();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    jsonObjectTemp = jsonArray.getJSONObject(i);
                    String distanceStr=jsonObjectTemp.getString("distance");
                    distanceList.add(distanceStr);
                }
            }
            // As in returnAvgFuelModel, a missing monthTotalDistance, dayAvgDistance or "arr"
            // still returns the model, partly filled and without this list.
            distanceModel.distanceDataList=distanceList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return distanceModel;
    }
}
