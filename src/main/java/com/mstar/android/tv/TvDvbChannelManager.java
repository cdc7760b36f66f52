/*
 * Gives app code DVB channel, satellite, transponder, dish and user-location operations by
 * forwarding each call to a remote ITvChannel service. Callers first get the single instance from
 * getInstance, which refuses when the current TV system reports 7 or 8. Each method then fetches
 * the cached service through getService, makes one remote call, and turns a RemoteException into a
 * printed stack trace plus a fixed fallback result. The static mService and the mInstance
 * singleton are the only shared state. The integer constants are the codes these methods pass
 * through to the service unchanged.
 */
package com.mstar.android.tv;

import android.os.RemoteException;
import android.util.Log;

import com.mstar.android.tvapi.common.vo.EnumAntennaType;
import com.mstar.android.tvapi.common.vo.EnumProgramInfoType;
import com.mstar.android.tvapi.common.vo.ProgramInfo;
import com.mstar.android.tvapi.common.vo.ProgramInfoQueryCriteria;
import com.mstar.android.tvapi.common.vo.UserLocationSetting;
import com.mstar.android.tvapi.dtv.dvb.dvbs.vo.DvbsScanParam;
import com.mstar.android.tvapi.dtv.dvb.dvbs.vo.DvbsTransponderInfo;
import com.mstar.android.tvapi.dtv.dvb.dvbs.vo.LocationInfo;
import com.mstar.android.tvapi.dtv.dvb.dvbs.vo.SatelliteInfo;

public class TvDvbChannelManager extends TvChannelManager {
    /**
     * Motor command codes for sendDiSEqCMotorCommand. The values do not follow any east/west
     * pattern: CONTINUE_WEST is 1 and CONTINUE_EAST is 2, but SET_WEST_LIMIT is 9 and
     * SET_EAST_LIMIT is 10, so pass the constants rather than literals.
     */
    public static final int DISEQC_MOTOR_CMD_CONTINUE_EAST = 2;
    public static final int DISEQC_MOTOR_CMD_CONTINUE_WEST = 1;
    public static final int DISEQC_MOTOR_CMD_DISABLE_LIMIT = 11;
    public static final int DISEQC_MOTOR_CMD_GOTO_REF_POINT = 5;
    public static final int DISEQC_MOTOR_CMD_GOTO_SAT_POSITION = 7;
    public static final int DISEQC_MOTOR_CMD_GOTO_X = 8;
    public static final int DISEQC_MOTOR_CMD_HALTMOTOR = 0;
    public static final int DISEQC_MOTOR_CMD_SAVE_SAT_POSITION = 6;
    public static final int DISEQC_MOTOR_CMD_SET_EAST_LIMIT = 10;
    public static final int DISEQC_MOTOR_CMD_SET_WEST_LIMIT = 9;
    public static final int DISEQC_MOTOR_CMD_STEP_EAST = 4;
    public static final int DISEQC_MOTOR_CMD_STEP_WEST = 3;
    /**
     * The DiSEqC 1.0 and 1.1 port codes reuse the same numbers, 0 for none and then 1 upward. A
     * portIndex such as 3 therefore means a port only together with the versionType given to
     * setDiSEqCSwitchPort.
     */
    public static final int DISEQC_V_1_0_PORT_1 = 1;
    public static final int DISEQC_V_1_0_PORT_2 = 2;
    public static final int DISEQC_V_1_0_PORT_3 = 3;
    public static final int DISEQC_V_1_0_PORT_4 = 4;
    public static final int DISEQC_V_1_0_PORT_NONE = 0;
    public static final int DISEQC_V_1_1_PORT_1 = 1;
    public static final int DISEQC_V_1_1_PORT_10 = 10;
    public static final int DISEQC_V_1_1_PORT_11 = 11;
    public static final int DISEQC_V_1_1_PORT_12 = 12;
    public static final int DISEQC_V_1_1_PORT_13 = 13;
    public static final int DISEQC_V_1_1_PORT_14 = 14;
    public static final int DISEQC_V_1_1_PORT_15 = 15;
    public static final int DISEQC_V_1_1_PORT_16 = 16;
    public static final int DISEQC_V_1_1_PORT_2 = 2;
    public static final int DISEQC_V_1_1_PORT_3 = 3;
    public static final int DISEQC_V_1_1_PORT_4 = 4;
    public static final int DISEQC_V_1_1_PORT_5 = 5;
    public static final int DISEQC_V_1_1_PORT_6 = 6;
    public static final int DISEQC_V_1_1_PORT_7 = 7;
    public static final int DISEQC_V_1_1_PORT_8 = 8;
    public static final int DISEQC_V_1_1_PORT_9 = 9;
    public static final int DISEQC_V_1_1_PORT_NONE = 0;
    /**
     * Codes for setDish22KMode. 0 is AUTO and OFF is 2, so passing 0 or 1 as if it were off/on
     * selects AUTO or ON and never OFF.
     */
    public static final int DISH_22K_MODE_AUTO = 0;
    public static final int DISH_22K_MODE_OFF = 2;
    public static final int DISH_22K_MODE_ON = 1;
    /**
     * Codes for setDishToneburstMode, where 0 means no tone burst. Each code is the mode number
     * plus one: MODE_0 is 1 and MODE_1 is 2.
     */
    public static final int DISH_TONE_BURST_MODE_0 = 1;
    public static final int DISH_TONE_BURST_MODE_1 = 2;
    public static final int DISH_TONE_BURST_MODE_NONE = 0;
    public static final int LATITUDE_DIRECTION_NORTH = 0;
    public static final int LATITUDE_DIRECTION_SOUTH = 1;
    public static final int LNB_BAND_TYPE_C = 0;
    public static final int LNB_BAND_TYPE_KU = 1;
    /**
     * LNB frequency codes are not ordered by frequency. For example, 5150 is 5, 9750 is 8 and
     * 10600 is 9, while the dual-band 10000_10450 code is 16. 0 is universal, 17 user-defined and
     * 18 unicable.
     */
    public static final int LNB_FREQ_10000_10450 = 16;
    public static final int LNB_FREQ_10600 = 9;
    public static final int LNB_FREQ_10750 = 10;
    public static final int LNB_FREQ_11250 = 11;
    public static final int LNB_FREQ_11300 = 12;
    public static final int LNB_FREQ_11475 = 13;
    public static final int LNB_FREQ_5150 = 5;
    public static final int LNB_FREQ_5150_5750 = 7;
    public static final int LNB_FREQ_5750 = 6;
    public static final int LNB_FREQ_9750 = 8;
    public static final int LNB_FREQ_9750_10700 = 14;
    public static final int LNB_FREQ_9750_10750 = 15;
    public static final int LNB_FREQ_MDU1 = 1;
    public static final int LNB_FREQ_MDU2 = 2;
    public static final int LNB_FREQ_MDU3 = 3;
    public static final int LNB_FREQ_MDU4 = 4;
    public static final int LNB_FREQ_UNICABLE = 18;
    public static final int LNB_FREQ_UNIVERSAL = 0;
    public static final int LNB_FREQ_USER_DEFINED = 17;
    /**
     * Codes for setDishLNBPowerMode, with 0 meaning off. Each voltage family lists its switching
     * mode first: 13OR18V is 1, then 13V is 2 and 18V is 3. 14OR19V is 4, then 14V is 5 and 19V is
     * 6.
     */
    public static final int LNB_POWER_MODE_13OR18V = 1;
    public static final int LNB_POWER_MODE_13V = 2;
    public static final int LNB_POWER_MODE_14OR19V = 4;
    public static final int LNB_POWER_MODE_14V = 5;
    public static final int LNB_POWER_MODE_18V = 3;
    public static final int LNB_POWER_MODE_19V = 6;
    public static final int LNB_POWER_MODE_OFF = 0;
    public static final int LONGITUDE_DIRECTION_EAST = 0;
    public static final int LONGITUDE_DIRECTION_WEST = 1;
    public static final int MOTOR_DISEQC_1_2 = 1;
    public static final int MOTOR_DISEQC_1_3 = 2;
    public static final int MOTOR_DISEQC_NONE = 0;
    public static final int NETWORK_SEARCH_OFF = 0;
    public static final int NETWORK_SEARCH_ON = 1;
    /**
     * Codes passed as programInfoType to getProgramInfo. The valid types run from 0 to 6, and MAX
     * is 7, one past the largest.
     */
    public static final int PROGRAM_INFO_TYPE_CURRENT = 0;
    public static final int PROGRAM_INFO_TYPE_DATABASE_INDEX = 3;
    public static final int PROGRAM_INFO_TYPE_MAX = 7;
    public static final int PROGRAM_INFO_TYPE_NEXT = 2;
    public static final int PROGRAM_INFO_TYPE_NEXT_BY_NUMBER = 6;
    public static final int PROGRAM_INFO_TYPE_PREVIOUS = 1;
    public static final int PROGRAM_INFO_TYPE_PREVIOUS_BY_NUMBER = 5;
    public static final int PROGRAM_INFO_TYPE_PROGRAM_NUMBER = 4;
    /**
     * Scan mode and service type codes, each a small range starting at 0.
     */
    public static final int SCAN_MODE_FREE = 0;
    public static final int SCAN_MODE_FREE_SCRAMBLE = 1;
    public static final int SCAN_MODE_SCRAMBLE = 2;
    public static final int SERVICE_TYPE_AUDIO = 2;
    public static final int SERVICE_TYPE_TV = 0;
    public static final int SERVICE_TYPE_TV_AUDIO = 1;
    public static final int SERVICE_TYPE_TV_AUDIO_DATA = 3;
    private static final String TAG = "TvDvbChannelManager";
    /**
     * Polarity codes for transponders: vertical is 0 and horizontal is 1.
     */
    public static final int TRANSPONDER_POLARITY_HORIZONTAL = 1;
    public static final int TRANSPONDER_POLARITY_VERTICAL = 0;
    /**
     * Static, so one cached service handle is shared by every call in the process. getService
     * fills it once, and nothing in this class clears it.
     */
    private static ITvChannel mService = null;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private TvDvbChannelManager() {
    }

    /**
     * The system check runs on every call, before the singleton check. So even a caller that
     * already holds the instance gets IllegalAccessError once getCurrentTvSystem returns 7 or 8.
     */
    public static TvDvbChannelManager getInstance() {
        // getCurrentTvSystem is queried twice, once for each compared value, so two calls reach
        // TvCommonManager whenever the first result is not 7.
        if (TvCommonManager.getInstance().getCurrentTvSystem() == 7 || TvCommonManager.getInstance().getCurrentTvSystem() == 8) {
            throw new IllegalAccessError("Only dvb system can get dvb channelmanager instance");
        }
        // The first null test skips the lock once the instance exists. The second test, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (mInstance == null) {
            synchronized (TvDvbChannelManager.class) {
                if (mInstance == null) {
                    mInstance = new TvDvbChannelManager();
                }
            }
        }
        // The cast is needed because mInstance is not declared with this class's type.
        return (TvDvbChannelManager) mInstance;
    }

    /**
     * Lazily fetches the service and caches it. If TvManager yields null, nothing is cached, and
     * the next call asks again. There is no locking, so two threads racing here may both fetch,
     * and the later assignment wins.
     */
    private static ITvChannel getService() {
        if (mService != null) {
            return mService;
        }
        mService = TvManager.getInstance().getTvChannel();
        return mService;
    }

    /**
     * Converts the enum with ordinal(), so the enum's declaration order must match the integer
     * codes the service expects. Logging happens here and again in the int overload, giving two
     * log lines per call.
     */
    @Deprecated
    public void setDtvAntennaType(EnumAntennaType eAntennaType) {
        Log.d(TAG, "setDtvAntennaType(), paras type = " + eAntennaType);
        setDtvAntennaType(eAntennaType.ordinal());
    }

    /**
     * The antenna type code is passed through without range checks. A failed remote call is only
     * logged, and the caller gets no signal.
     */
    public void setDtvAntennaType(int antennaType) {
        Log.d(TAG, "setDtvAntennaType(), paras type = " + antennaType);
        ITvChannel service = getService();
        try {
            service.setDtvAntennaType(antennaType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the remote call fails. A caller can treat a negative result as "unknown"
     * rather than as an antenna type.
     */
    public int getDtvAntennaType() {
        ITvChannel service = getService();
        int aType = -1;
        try {
            aType = service.getDtvAntennaType();
            return aType;
        } catch (RemoteException e) {
            e.printStackTrace();
            return aType;
        }
    }

    /**
     * Delegates using the enum's ordinal(), so the enum order has to line up with the
     * PROGRAM_INFO_TYPE_* codes, for example CURRENT being 0.
     */
    @Override // com.mstar.android.tv.TvChannelManager
    @Deprecated
    public ProgramInfo getProgramInfo(ProgramInfoQueryCriteria programInfoQueryCriteria, EnumProgramInfoType programInfoType) {
        return getProgramInfo(programInfoQueryCriteria, programInfoType.ordinal());
    }

    /**
     * Returns null when the remote call fails. Callers must null-check before reading the
     * ProgramInfo.
     */
    public ProgramInfo getProgramInfo(ProgramInfoQueryCriteria programInfoQueryCriteria, int programInfoType) {
        ITvChannel service = getService();
        // The log reads queryIndex before any remote call, so a null criteria argument throws
        // NullPointerException here, before the service is contacted.
        Log.d(TAG, "getProgramInfo, paras ProgramInfoQueryCriteria is " + programInfoQueryCriteria.queryIndex + " ProgramInfoType is " + programInfoType);
        ProgramInfo programInfo = null;
        try {
            programInfo = service.getProgramInfo(programInfoQueryCriteria, programInfoType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return programInfo;
    }

    /**
     * Returns 0 on failure, which looks the same as having no satellites configured.
     */
    public int getCurrentSatelliteCount() {
        ITvChannel service = getService();
        int satelliteCount = 0;
        try {
            satelliteCount = service.getCurrentSatelliteCount();
            Log.d(TAG, " Current Satellite Count is " + satelliteCount);
            return satelliteCount;
        } catch (RemoteException e) {
            e.printStackTrace();
            return satelliteCount;
        }
    }

    /**
     * The index is forwarded unchecked. The result is null when the remote call fails.
     */
    public SatelliteInfo getSatelliteInfo(int index) {
        SatelliteInfo satelliteInfo = null;
        ITvChannel service = getService();
        try {
            satelliteInfo = service.getSatelliteInfo(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return satelliteInfo;
    }

    /**
     * Falls back to 0 on failure. The caller cannot tell that apart from a real answer of 0.
     */
    public int getCurrentSatelliteNumber() {
        ITvChannel service = getService();
        int numberIndex = 0;
        try {
            numberIndex = service.getCurrentSatelliteNumber();
            Log.d(TAG, " Current Satellite Number is " + numberIndex);
            return numberIndex;
        } catch (RemoteException e) {
            e.printStackTrace();
            return numberIndex;
        }
    }

    /**
     * false covers both a refusal by the service and a failed remote call. The two cases are
     * distinguishable only in the log.
     */
    public boolean setCurrentSatelliteNumber(int satelliteNumber) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.setCurrentSatelliteNumber(satelliteNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Counts transponders of the given satellite. It returns 0 both for none and when the remote
     * call fails.
     */
    public int getTransponderCount(int satelliteNumber) {
        ITvChannel service = getService();
        int transponderCount = 0;
        try {
            transponderCount = service.getTransponderCount(satelliteNumber);
            Log.d(TAG, " Current Transponder Count is " + transponderCount);
            return transponderCount;
        } catch (RemoteException e) {
            e.printStackTrace();
            return transponderCount;
        }
    }

    /**
     * Like getCurrentSatelliteNumber, a failure yields 0, which is indistinguishable from a real
     * 0.
     */
    public int getCurrentTransponderNumber() {
        ITvChannel service = getService();
        int numberIndex = 0;
        try {
            numberIndex = service.getCurrentTransponderNumber();
            Log.d(TAG, " Current Transponder Number is " + numberIndex);
            return numberIndex;
        } catch (RemoteException e) {
            e.printStackTrace();
            return numberIndex;
        }
    }

    /**
     * Returns the service's answer, or false if the remote call fails.
     */
    public boolean setCurrentTransponderNumber(int transponderNumber) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.setCurrentTransponderNumber(transponderNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Transponders are addressed by satellite number plus transponder number within it. The result
     * is null on failure.
     */
    public DvbsTransponderInfo getTransponderInfo(int satelliteNumber, int transponderNumber) {
        DvbsTransponderInfo transponderInfo = null;
        ITvChannel service = getService();
        try {
            transponderInfo = service.getTransponderInfo(satelliteNumber, transponderNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return transponderInfo;
    }

    /**
     * The scan parameters object goes to the service as is. The result is false if the service
     * rejects it or the call fails.
     */
    public boolean setDvbsScanParam(DvbsScanParam dvbsScanParam) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.setDvbsScanParam(dvbsScanParam);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Overwrites the satellite record at satelliteNumber with the given info. A false result means
     * nothing is known to have changed.
     */
    public boolean updateSatelliteInfo(int satelliteNumber, SatelliteInfo satelliteInfo) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.updateSatelliteInfo(satelliteNumber, satelliteInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Same addressing as getTransponderInfo: satelliteNumber chooses the satellite, and
     * transponderNumber chooses the entry within it.
     */
    public boolean updateTransponderInfo(int satelliteNumber, int transponderNumber, DvbsTransponderInfo transponderInfo) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.updateTransponderInfo(satelliteNumber, transponderNumber, transponderInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Takes no index, so the service chooses where the new satellite goes. Read
     * getCurrentSatelliteCount afterwards to find how many exist.
     */
    public boolean addSatelliteInfo(SatelliteInfo satelliteInfo) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.addSatelliteInfo(satelliteInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Adds a transponder under the given satellite. Success is reported only through the boolean.
     */
    public boolean addTransponderInfo(int satelliteNumber, DvbsTransponderInfo transponderInfo) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.addTransponderInfo(satelliteNumber, transponderInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Deleting a satellite may shift the numbering the service reports. Re-read counts before
     * reusing numbers held from earlier calls.
     */
    public boolean deleteSatelliteInfo(int satelliteNumber) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.deleteSatelliteInfo(satelliteNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Removes one transponder from one satellite, reporting false on refusal or a failed remote
     * call.
     */
    public boolean deleteTransponderInfo(int satelliteNumber, int transponderNumber) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.deleteTransponderInfo(satelliteNumber, transponderNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * No arguments: the check runs on state the service already holds. It returns false when the
     * remote call fails.
     */
    public boolean verifySlotFrequency() {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.verifySlotFrequency();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Expects an LNB_POWER_MODE_* code, from 0 for off to 6 for 19V. The code is forwarded without
     * validation.
     */
    public boolean setDishLNBPowerMode(int lnbPower) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.setDishLNBPowerMode(lnbPower);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Expects a DISH_22K_MODE_* code. Remember that 0 is AUTO and 2 is OFF.
     */
    public boolean setDish22KMode(int dishMode) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.setDish22KMode(dishMode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Expects a DISH_TONE_BURST_MODE_* code, where 0 is none.
     */
    public boolean setDishToneburstMode(int burstMode) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.setDishToneburstMode(burstMode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * versionType decides whether portIndex is read as a DiSEqC 1.0 port (0 to 4) or a 1.1 port (0
     * to 16).
     */
    public boolean setDiSEqCSwitchPort(int versionType, int portIndex) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.setDiSEqCSwitchPort(versionType, portIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Expects one of the DISEQC_MOTOR_CMD_* codes, from 0 (halt) to 11 (disable limit).
     */
    public boolean sendDiSEqCMotorCommand(int motorCommand) {
        ITvChannel service = getService();
        boolean isSuccess = false;
        try {
            isSuccess = service.sendDiSEqCMotorCommand(motorCommand);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Returns 0 on failure, so a loop bounded by this count simply runs no times.
     */
    public int getUserLocationCount() {
        ITvChannel service = getService();
        int userLocationCount = 0;
        try {
            userLocationCount = service.getUserLocationCount();
            return userLocationCount;
        } catch (RemoteException e) {
            e.printStackTrace();
            return userLocationCount;
        }
    }

    /**
     * Reads one stored location by number. The result is null when the remote call fails.
     */
    public LocationInfo getUserLocationInfo(int locationNumber) {
        LocationInfo locationInfo = null;
        ITvChannel service = getService();
        try {
            locationInfo = service.getUserLocationInfo(locationNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return locationInfo;
    }

    /**
     * Falls back to -1 when the remote call fails, so a caller must check for a negative result
     * before using it as a motor position.
     */
    public int getUnusedMotorPosition() {
        ITvChannel service = getService();
        int unusedMotorPosition = -1;
        try {
            unusedMotorPosition = service.getUnusedMotorPosition();
            return unusedMotorPosition;
        } catch (RemoteException e) {
            e.printStackTrace();
            return unusedMotorPosition;
        }
    }

    /**
     * Returns nothing, so a failed remote call shows up only as a printed stack trace.
     */
    public void setUserLocationSetting(UserLocationSetting settingInfo) {
        ITvChannel service = getService();
        try {
            service.setUserLocationSetting(settingInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the remote call fails. Check for null before reading fields.
     */
    public UserLocationSetting getUserLocationSetting() {
        UserLocationSetting pTmpLocationSettingInfo = null;
        ITvChannel service = getService();
        try {
            pTmpLocationSettingInfo = service.getUserLocationSetting();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return pTmpLocationSettingInfo;
    }
}
