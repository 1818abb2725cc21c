package cn.com.prirarix.wifibox.fragment;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ChannelJudgeForWifiCheck;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.ProjectUtil;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiCheckScanResult;
import cn.com.prirarix.wifibox.common.WifiCheckSummary;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.WifiCheckUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiCheckFragment extends Fragment
{
    private WifiCheckSummary   mCheckSummary;
    private Context            context;

    private Map<String, Integer> mSameFreqBssidMap;
    private Map<String, String> mSameFreqBssidMap2;

    private Map<String, Integer> mNeibFreqBssidMap;
    private Map<String, String> mNeibFreqBssidMap2;

    private String             mSameName10DBStronger;
    private int                mSameName10DBStrongerLevel;

    private ProjectUtil.SortIntBySpecifyInvert mSortFun;

    private WifiCheckResult    mWifiCheckResult;
    private WifiCheckConfig    mWifiCheckConfig;

    private String BSSID;
    private String SIGNAL;
    private String SSID;
    
    private boolean noScanResult;
    
    private JSONObject newCommonSubject(String subjectTitle,String description,String conclusion,int logoId){
    	JSONObject object=new JSONObject();
    	object.put("subjectTitle", subjectTitle);
    	object.put("description", description);
    	object.put("conclusion", conclusion);
    	object.put("logoId", logoId);
    	return object;
    }

    /*
     * 简单的，subject展示色块没有左右两边的
     * */
    private void insertCommonSubject(JSONArray ja, boolean isAddedEnd, String subjectTitle,
                                     String description, String conclusion, int logoId)
    {
    	JSONObject json=newCommonSubject(subjectTitle, description, conclusion, logoId);
    	// false appends at the end, and true inserts at index 0, ahead of all earlier subjects.
    	if(!isAddedEnd){
    		ja.add(json);
    	}else{
    		ja.add(0, json);
    	}
    }
    
    private JSONObject newSideBySideSubject(String subjectTitle,String description,String conclusion, int logoId, final List<ContentValues> sideBySide){
    	JSONObject json=new JSONObject();
    	json.put("subjectTitle", subjectTitle);
    	json.put("description", description);
    	json.put("conclusion", conclusion);
    	json.put("logoId", logoId);
    	JSONArray sideBySideArr=new JSONArray();
        // sideBySide must not be null. Each row copies only its title and content, and a missing
        // key is stored as null.
        for(int i=0;i<sideBySide.size();i++){
        	ContentValues cv=sideBySide.get(i);
        	JSONObject temp=new JSONObject();
        	temp.put("title", cv.get("title"));
        	temp.put("content", cv.get("content"));
        	sideBySideArr.add(temp);
        }
        json.put("sideBySide", sideBySideArr);
        return json;
    }
    private void insertSideBySideSubject(JSONArray ja,boolean isAddedEnd,String subjectTitle,String description,String conclusion, int logoId, final List<ContentValues> sideBySide){
    	JSONObject json=newSideBySideSubject(subjectTitle, description, conclusion, logoId, sideBySide);
    	// Same placement rule as insertCommonSubject: false appends, and true puts the subject at
    	// index 0.
    	if(!isAddedEnd){
    		ja.add(json);
    	}else{
    		ja.add(0, json);
    	}
    }

	private void insertBasicInfo(JSONArray ja)
    {
        List<ContentValues> temp = new ArrayList<ContentValues>();
        ContentValues temp_cv = new ContentValues();
        temp_cv.put("title", getString(R.string.wifi_name));
        temp_cv.put("content", mWifiCheckResult.getSsid());
        temp.add(temp_cv);

        temp_cv = new ContentValues();
        temp_cv.put("title", getString(R.string.router_maker));
        temp_cv.put("content", mWifiCheckResult.getApOui());
        temp.add(temp_cv);

        temp_cv = new ContentValues();
        temp_cv.put("title", getString(R.string.device_type));
        temp_cv.put("content", mWifiCheckResult.getMobileModel());
        temp.add(temp_cv);

        // The public IP row is left out when the value is null or empty.
        if(!TextUtils.isEmpty(mWifiCheckResult.getPublicIp())){
        	temp_cv = new ContentValues();
            temp_cv.put("title",getString(R.string.external_ip_address));
            temp_cv.put("content", mWifiCheckResult.getPublicIp());
            temp.add(temp_cv);
        }

        temp_cv = new ContentValues();
        temp_cv.put("title", getString(R.string.internal_ip_address));
        temp_cv.put("content", mWifiCheckResult.getIp());
        temp.add(temp_cv);

        temp_cv = new ContentValues();
        temp_cv.put("title", "DNS");
        temp_cv.put("content", mWifiCheckResult.getDnsIp());
        temp.add(temp_cv);
        
        // The second DNS row appears only when a second DNS address is present.
        if(!TextUtils.isEmpty(mWifiCheckResult.getDnsIp2())){
        	temp_cv = new ContentValues();
            temp_cv.put("title", "DNS2");
            temp_cv.put("content", mWifiCheckResult.getDnsIp2());
            temp.add(temp_cv);
        }
        

        temp_cv = new ContentValues();
        temp_cv.put("title", getString(R.string.isp));
        temp_cv.put("content", mWifiCheckResult.getIsp());
        temp.add(temp_cv);

        // The basic info block carries no description or conclusion, only rows.
        insertSideBySideSubject(ja, false, getString(R.string.basic_info), null, null, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_BASE.ordinal(), temp);
    }

    private void insertRssi(JSONArray ja)
    {
        // Results built earlier are added as they are, and nothing is added when they are absent.
        if (mWifiCheckResult.getRssiResult() != null)
        {
            ja.add(mWifiCheckResult.getRssiResult());
        }
    }

    /**
     * 分析同频信号强弱与数量
     */
    private boolean statsCoChannelInfo(boolean scanOk, boolean rssiOk, int thanDefSameFreqCount, int stdLevel, int thanDefRssi,
                                       int thanDefSameFreqSameNameCount, StringBuilder description)
    {
        boolean sameFreqOk = false;

        // Java binds && before ||, so this is (scanOk && !rssiOk) || thanDefSameFreqCount != 0.
        // Any nonzero count enters the branch whatever the scan and rssi flags are. Otherwise the
        // analysis is marked as having no scan result.
        if (scanOk && !rssiOk || thanDefSameFreqCount != 0)
        {
            // 同频干扰个数大于阈值，无线质量较差
            if (thanDefSameFreqCount > mWifiCheckConfig.getmTestParamSameFreqThr())
            {
                description.append(getString(R.string.co_channel_interfere_count) + thanDefSameFreqCount + getString(R.string.exceed_standard_number)
                                   + mWifiCheckConfig.getmTestParamSameFreqThr() + getString(R.string.ge) + getString(R.string.bracket_right) + getString(R.string.comma)
                                   + getString(R.string.same_name_among_them) + thanDefSameFreqSameNameCount + getString(R.string.ge) + "\n");
                sameFreqOk = false;
            }
            // 存在2个以上信号强同频干扰信号，大概率存在热点密集问题；无线质量较差
            else if (thanDefRssi > 2)
            {
                description.append(getString(R.string.strong_same_name_interference_count) + thanDefRssi + getString(R.string.exceed_standard_number)
                		+"2"+ getString(R.string.ge) + getString(R.string.bracket_right) + "\n");
                sameFreqOk = false;
            }
            // 同频干扰个数小于等于阈值，未超过2个同频信号强的干扰，无线质量一般
            else
            {
                sameFreqOk = true;
                // Within the limit, a count of zero adds no text.
                if (thanDefSameFreqCount > 0)
                {
                    description.append(getString(R.string.co_channel_interfere_count) + thanDefSameFreqCount + getString(R.string.ge) + getString(R.string.bracket_left)
                                       + getString(R.string.above_standard)+ mWifiCheckConfig.getmTestParamSameFreqThr() +getString(R.string.ge) + getString(R.string.bracket_right));
                    description.append(getString(R.string.comma) + getString(R.string.same_name_among_them) + thanDefSameFreqSameNameCount + getString(R.string.ge) + "\n");
                }
            }
        }
        else
        {
            sameFreqOk = false;
            // This flag is set here and is never cleared in this class.
            noScanResult = true;
            // The text gets a scan-information line instead of a count line.
            description.append(getString(R.string.scan_information) + "\n");
        }

        List<Map<String, Object>> sameFreqNetworkInfos = new ArrayList<Map<String, Object>>();
        for (String key : mSameFreqBssidMap.keySet())
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(BSSID, ClassPathResource.phone2web(key));
            map.put(SIGNAL, mSameFreqBssidMap.get(key));
            map.put(SSID, mSameFreqBssidMap2.get(key));
            sameFreqNetworkInfos.add(map);
        }
        // The strongest and second labels below are given by position in this sorted order.
        Collections.sort(sameFreqNetworkInfos, mSortFun);

        // Starting at 1 means the counter ends one above the number of entries over the RSSI
        // threshold. Two such entries leave it at 3, which passes the > 2 test below and is also
        // the number written into the text.
        int thanStdRssiInferCount = 1;
        int temp;
        String firstInfereStructInfo = "";
        for (Map<String, Object> m : sameFreqNetworkInfos)
        {
            // Unboxing needs a non-null level for every BSSID in mSameFreqBssidMap.
            temp = (Integer) m.get(SIGNAL);
            if (temp > mWifiCheckConfig.getmTestParamSameFreqRssiThr())
            {
                if (thanStdRssiInferCount == 1)
                {
                    firstInfereStructInfo += getString(R.string.strongest_co) + m.get(SSID) + " " + m.get(BSSID) + " " + temp + "dBm" + "\n";
                }
                else if (thanStdRssiInferCount == 2)
                {
                    firstInfereStructInfo += getString(R.string.second_co) + m.get(SSID) + " " + m.get(BSSID) + " " + temp + "dBm" + "\n";
                }
                thanStdRssiInferCount=thanStdRssiInferCount+1;
            }
        }

        if (thanStdRssiInferCount > 2)
        {
            description.append(getString(R.string.over) + mWifiCheckConfig.getmTestParamSameFreqRssiThr() + getString(R.string.overThrInterfereNumber) + thanStdRssiInferCount
                               + getString(R.string.ge) + getString(R.string.bracket_left) + getString(R.string.worse_than_standard) +"2"+ getString(R.string.ge)
                               + getString(R.string.bracket_right) + "\n");
            description.append(firstInfereStructInfo);
            // Two or more strong co-channel signals force the result to false, overriding an OK
            // verdict from the count checks above.
            sameFreqOk = false;
        }
        else
        {
            // A stdLevel of -255 leaves out the within-standard line, while the verdict stays
            // unchanged.
            if (stdLevel != -255)
            {
                description.append(getString(R.string.over) + mWifiCheckConfig.getmTestParamSameFreqRssiThr() + getString(R.string.overThrInterfereNumber) + thanStdRssiInferCount
                                   + getString(R.string.ge) + getString(R.string.bracket_left) + getString(R.string.above_standard) + "2" + getString(R.string.ge)
                                   + getString(R.string.bracket_right) + "\n");
            }
        }

        return sameFreqOk;
    }

    /**
     * 分析邻频信号强弱与数量
     */
    private boolean statsAdjacentChannelInfo(boolean scanOk, boolean rssiOk, int thanDefNeibFreqCount, int thanDefRssi, StringBuilder info)
    {
        boolean neibFreqOk = false;
       
        if (scanOk && !rssiOk || thanDefNeibFreqCount != 0)
        {
            // 邻频干扰个数大于阈值，无线质量较差
            if (thanDefNeibFreqCount > mWifiCheckConfig.getmTestParamNeibFreqThr())
            {
                info.append(getString(R.string.adjacent_channel1) + thanDefNeibFreqCount + getString(R.string.exceed_standard_number) + mWifiCheckConfig.getmTestParamNeibFreqThr()
                                   + getString(R.string.ge) + getString(R.string.bracket_right) + "\n");
                neibFreqOk = false;
            }
            // 邻频干扰个数小于等于阈值，无线质量一般
            else
            {
                neibFreqOk = true;
                if (thanDefNeibFreqCount > 0)
                {
                    info.append(getString(R.string.adjacent_channel1) + thanDefNeibFreqCount + getString(R.string.ge) + getString(R.string.bracket_left) + getString(R.string.above_standard)
                                       + mWifiCheckConfig.getmTestParamNeibFreqThr() + getString(R.string.ge) + getString(R.string.bracket_right) + "\n");
                }
            }
        }
        else
        {
            // Unlike the co-channel case, having nothing to analyse counts as OK here, and
            // noScanResult is left untouched.
            neibFreqOk = true;
        }

        // This line is appended whatever the adjacent-channel verdict was.
        if (!TextUtils.isEmpty(mSameName10DBStronger))
        {
            info.append(getString(R.string.weak_signal) + mSameName10DBStronger+getString(R.string.bracket_left) + mSameName10DBStrongerLevel + "dBm"+getString(R.string.bracket_right) +"\n");
        }

        List<Map<String, Object>> neibFreqNetworkInfos = new ArrayList<Map<String, Object>>();
        for (String key : mNeibFreqBssidMap.keySet())
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(BSSID, ClassPathResource.phone2web(key));
            map.put(SIGNAL, mNeibFreqBssidMap.get(key));
            map.put(SSID, mNeibFreqBssidMap2.get(key));
            neibFreqNetworkInfos.add(map);
        }
        Collections.sort(neibFreqNetworkInfos, mSortFun);

        // This counter follows the same rule as in the co-channel analysis: it ends at one more
        // than the number of entries over the threshold.
        int thanStdRssiInferCount = 1;
        String firstInfereStructInfo = "";
        for (Map<String, Object> m : neibFreqNetworkInfos)
        {
            // Unboxing needs a non-null level for every BSSID in mNeibFreqBssidMap.
            if ((Integer) m.get(SIGNAL) > mWifiCheckConfig.getmTestParamNeibFreqRssiThr())
            {
                if (thanStdRssiInferCount == 1)
                {
                    firstInfereStructInfo += getString(R.string.strongest_adjacent) + m.get(SSID) + " " + m.get(BSSID) + " " + m.get(SIGNAL) + "dBm\n";
                }
                else if (thanStdRssiInferCount == 2)
                {
                    firstInfereStructInfo += getString(R.string.second_adjacent) + m.get(SSID) + " " + m.get(BSSID) + " " + m.get(SIGNAL) + "dBm\n";
                }
                thanStdRssiInferCount=thanStdRssiInferCount+1;
            }
        }

        if (thanStdRssiInferCount > 2)
        {
            info.append(getString(R.string.over) + mWifiCheckConfig.getmTestParamNeibFreqRssiThr()+ getString(R.string.overThrAdjInterfereNumber) + thanStdRssiInferCount
                               + getString(R.string.ge) + getString(R.string.bracket_left) + getString(R.string.worse_than_standard) + "2"+getString(R.string.ge)
                               + getString(R.string.bracket_right) + "\n");
            info.append(firstInfereStructInfo);
            neibFreqOk = false;
        }
        else
        {
            // Here thanDefRssi, not a level, decides whether the within-standard line is printed.
            // -255 suppresses it.
            if (thanDefRssi!=-255)
            {
                info.append(getString(R.string.over) + mWifiCheckConfig.getmTestParamNeibFreqRssiThr()+getString(R.string.overThrAdjInterfereNumber)
                                   + thanStdRssiInferCount + getString(R.string.ge) + getString(R.string.bracket_left) + getString(R.string.above_standard)+"2"+getString(R.string.ge)
                                   + getString(R.string.bracket_right) + "\n");
            }
        }

        return neibFreqOk;
    }

    private void insertInterfere(JSONArray ja)
    {
        if (mWifiCheckResult.getInterfereResult() != null)
        {
            ja.add(mWifiCheckResult.getInterfereResult());
        }
    }

    private void insertChannelAnalysis(JSONArray ja)
    {
        // 计算各信道的分数
        List<WifiCheckScanResult> mWifiCheckScanResultList = WifiCheckUtil.getScanResultFromJsonString(mWifiCheckResult.getScanResultList());
        int frequencyType = WifiCheckUtil.getWifiFrequencyType(mWifiCheckResult.getFrequency());
        float grade[] = ChannelJudgeForWifiCheck.getGrade(mWifiCheckScanResultList, frequencyType, mWifiCheckResult.getBssid());

        // 分数最大的信道下标
        int maxGrIndex = 1;
        // 分数最小的信道下标，作为最佳信道
        int minGrIndex = 1;

        // The scan starts at index 1, so grade[0] is never compared, and grade needs at least two
        // entries. Strict comparisons keep the lowest index on ties.
        for (int i = 1; i < grade.length; i++)
        {
            if (grade[maxGrIndex] < grade[i])
            {
                maxGrIndex = i;
            }
            if (grade[minGrIndex] > grade[i])
            {
                minGrIndex = i;
            }
        }

        List<Integer> channelIndexList = WifiUtil.getChannelIndexList(frequencyType);
        // Grade index i maps to channel list position i-1. With minGrIndex 3, the best channel is
        // channelIndexList.get(2).
        mWifiCheckResult.setBestChannel(channelIndexList.get(minGrIndex-1));

        StringBuilder description = new StringBuilder();
        description.append(getString(R.string.current_channel_is));
        // Any channel above 14 is labelled 5G. The channel word is appended only for Chinese.
        String channelResult =((mWifiCheckResult.getChannel()>14)?"5G ":"2.4G ")+ mWifiCheckResult.getChannel()+(LanguageUtil.isZh(context)?getString(R.string.channel):"");
        // The tip about the channel not being best is added only when interference failed and a
        // different channel scored lower. A passing check only names the best channel.
        if (!mWifiCheckResult.isInterfereOk() && mWifiCheckResult.getBestChannel()!=mWifiCheckResult.getChannel())
        {
            description.append(channelResult + getString(R.string.comma) + getString(R.string.best_channel_is) + mWifiCheckResult.getBestChannel() 
            		+getString(R.string.tips_channel_not_best));
        }
        else if(mWifiCheckResult.isInterfereOk() && mWifiCheckResult.getBestChannel()!=mWifiCheckResult.getChannel()){
        	description.append(channelResult + getString(R.string.comma) + getString(R.string.best_channel_is) + mWifiCheckResult.getBestChannel());
        }
        else
        {
            description.append(channelResult + getString(R.string.comma) + getString(R.string.is_best_channel));
        }

        insertCommonSubject(ja, false, getString(R.string.channel_analysis), description.toString(), null, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_ANALYSIS.ordinal());
    }

    private void insertAssociation(JSONArray ja)
    {
        if (mWifiCheckResult.getAssociationResult() != null)
        {
            ja.add(mWifiCheckResult.getAssociationResult());
        }
    }

    private void insertWeb(JSONArray ja)
    {
    	boolean webAllZero=true;
    	// Reset before the loop, so an empty delay list leaves both webOk and webAllZero true.
    	mWifiCheckResult.setWebOk(true);
        for (int i = 0; i < mCheckSummary.getWebDelay().size(); i++)
        {
        	List<ContentValues> temp = new ArrayList<ContentValues>();
            String isZh = LanguageUtil.isZh(context)?"HTTPTEST":"HTTPTEST_EN";
            // The same stored address is read again for every delay entry. The key depends on
            // whether the UI language is Chinese.
            String webUrl=DefaultSaveData.readStringData(getActivity(), isZh);
            ContentValues temp_cv = new ContentValues();
            temp_cv.put("title", getString(R.string.web_address));
            temp_cv.put("content", webUrl);
            temp.add(temp_cv);
            
            long delayTime=mCheckSummary.getWebDelay().get(i);
            String resultInfo="";
            int resultInfoType=0;
            // This test runs before the -1 and -2 checks. Those values reach their branches only
            // while the configured delay threshold is not below them.
            if (delayTime > mWifiCheckConfig.getmTestParamWebDelay())
            {
                resultInfo=delayTime+getString(R.string.exceed_target2) + mWifiCheckConfig.getmTestParamWebDelay() + "ms）";
                webAllZero = false;
                // Type 0 marks a failed row and type 1 a passing one. Only type 0 clears webOk.
                resultInfoType = 0;
            }
            else if (delayTime == -1)
            {
            	resultInfo=getString(R.string.load_time_out);
            	resultInfoType = 0;
            }
            else if (delayTime == -2)
            {
            	resultInfo=getString(R.string.load_error);
            	resultInfoType = 0;
            }
            else
            {
            	resultInfo=delayTime+ "ms（" +getString(R.string.above_standard)+mWifiCheckConfig.getmTestParamWebDelay()+"ms）";
            	webAllZero = false;
            	resultInfoType = 1;
            }
            temp_cv = new ContentValues();
            temp_cv.put("title", getString(R.string.load_time_consume));
            temp_cv.put("content", resultInfo);
            temp.add(temp_cv);

            String description=getString(R.string.tips_web_slow);
            // A single timeout, load error or over-threshold delay marks the whole web check as
            // failed.
            if (resultInfoType==0) {
				mWifiCheckResult.setWebOk(false);
			}
            insertSideBySideSubject(ja, false, getString(R.string.exp_web), null, description, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_WEB.ordinal(), temp);
        }
        // webAllZero stays true only when every delay was -1 or -2, or when there were none.
        mWifiCheckResult.setWebAllZero(webAllZero);
    }
	
}
