/*
 * Converts REST response and request data into SDK models, and one model back into request data,
 * for folder push settings, mail revoke status, translation, and supported and detected languages.
 * Each method is a standalone static mapping, and every loop skips null elements. Null or empty
 * input is handled per method: some return null, the translation converter returns a model
 * wrapping a null map, and the language list converter returns an empty list.
 */
package app.util6;

import com.alibaba.alimei.restfulapi.request.data.SetPushFoldersRequestData;
import com.alibaba.alimei.restfulapi.response.data.GetFolderPushSettingsResult;
import com.alibaba.alimei.restfulapi.response.data.RevokeMailQueryResult;
import com.alibaba.alimei.restfulapi.response.data.SetFolderPushSettingsResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.DetectLanguageResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.SupportLanguageResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.SupportLanguageResults;
import com.alibaba.alimei.restfulapi.response.data.gateway.TranslateItemResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.TranslateResult;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.sdk.model.DetectLanguageModel;
import com.alibaba.alimei.sdk.model.FolderPushSettingModel;
import com.alibaba.alimei.sdk.model.FolderPushSettingResultModel;
import com.alibaba.alimei.sdk.model.RevokeStatusModel;
import com.alibaba.alimei.sdk.model.SupportLanguageModel;
import com.alibaba.alimei.sdk.model.TranslateItemModel;
import com.alibaba.alimei.sdk.model.TranslateResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultModelConverter {
    /**
     * The account switch is true only when its result is present and reports success. Per-folder
     * results are keyed by folder id, and a later item with the same id replaces an earlier one.
     * When the list is empty, the model is returned without a result map being set.
     */
    public static FolderPushSettingResultModel toFolderPushSettingResultModel(SetFolderPushSettingsResult result) {
        if (result == null) {
            return null;
        }
        
        FolderPushSettingResultModel model = new FolderPushSettingResultModel();
        model.setAccountSwitch(result.accountSwitch != null && result.accountSwitch.isSuccess() ? true : false);
        
        Map<String, FolderPushSettingResultModel.FolderPushSettingResult> resultMap = new HashMap<String, FolderPushSettingResultModel.FolderPushSettingResult>();
        List<SetFolderPushSettingsResult.SetFolderPushResult> subcribeResultList = result.subcribeResultList;
        
        if (CollectionUtils.isEmpty(subcribeResultList)) {
            return model;
        }
        
        for (SetFolderPushSettingsResult.SetFolderPushResult item : subcribeResultList) {
            if (item == null) {
                continue;
            }
            
            FolderPushSettingResultModel.FolderPushSettingResult itemResult = new FolderPushSettingResultModel.FolderPushSettingResult();
            itemResult.errorCode = item.errorCode;
            itemResult.errorMsg = item.errorMsg;
            resultMap.put(item.folderId, itemResult);
        }
        
        model.setResultMap(resultMap);
        return model;
    }
    
    /**
     * The failed items are written to JSON and parsed back, which turns the REST item list into
     * the model's item type. The id, status and counts are assigned directly.
     */
    public static RevokeStatusModel toRevokeStatusModel(RevokeMailQueryResult result) {
        if (result == null) {
            return null;
        }
        
        RevokeStatusModel model = new RevokeStatusModel();
        model.mServerId = result.getMailId();
        model.mStatus = result.status;
        model.mTotalCount = result.getTotalItems();
        model.mProcessCount = result.getProcessedItems();
        
        model.mFailedItemList = EmailDataFormat.parseRevokeItems(EmailDataFormat.revokeItemsToJson(result.getFailedItemList()));
        return model;
    }
    
    /**
     * A null result or an empty translation map gives a model wrapping null, not an empty map.
     * Otherwise each entry keeps its key, and its value's code, word count, detected language and
     * translated text go into a new item model.
     */
    public static TranslateResultModel toTranslateResultModel(TranslateResult result) {
        if (result == null || CollectionUtils.isEmpty(result.getTranslated())) {
            return new TranslateResultModel(null);
        }
        HashMap<String, TranslateItemModel> translated = new HashMap<String, TranslateItemModel>();
        
        for (Map.Entry<String, TranslateItemResult> translatedResLog : result.getTranslated().entrySet()) {
            if (translatedResLog == null) {
                continue;
            }
            
            TranslateItemResult trItemRes = translatedResLog.getValue();
            TranslateItemModel trItemModel = new TranslateItemModel(trItemRes.getCode(), trItemRes.getWordCount(), 
                    trItemRes.getDetectedLanguage(), trItemRes.getTranslated());
            translated.put(translatedResLog.getKey(), trItemModel);
        }
        
        return new TranslateResultModel(translated);
    }
    
    /**
     * Null or empty input gives a new empty list. Otherwise the order of the supported languages
     * is kept.
     */
    public static List<SupportLanguageModel> toSupportLanguageModels(SupportLanguageResults result) {
        if (result == null || CollectionUtils.isEmpty(result.getSupportedLanguages())) {
            return new ArrayList<SupportLanguageModel>(0);
        }

        List<SupportLanguageModel> langaugeModels = new ArrayList<>();
        for (SupportLanguageResult languageRes : result.getSupportedLanguages()) {
            if (languageRes == null) {
                continue;
            }
            
            langaugeModels.add(new SupportLanguageModel(languageRes.getLanguage(), languageRes.getName()));
        }
        
        return langaugeModels;
    }
    
    /**
     * Builds a map from folder id to subscribed flag. Duplicate folder ids keep the last value. A
     * null result gives null, and an empty list leaves the map unset on the model.
     */
    public static FolderPushSettingModel toFolderPushSettingModel(GetFolderPushSettingsResult result) {
        if (result == null) {
            return null;
        }
        
        FolderPushSettingModel model = new FolderPushSettingModel();
        model.setAccountSwitch(result.isAccountSwitch());
        
        if (CollectionUtils.isEmpty(result.getSubscribeList())) {
            return model;
        }
        
        HashMap<String, Boolean> folderMap = new HashMap<String, Boolean>(result.getSubscribeList().size());
        for (SetPushFoldersRequestData.FolderPushSetting folderSetting : result.getSubscribeList()) {
            if (folderSetting == null) {
                continue;
            }
            folderMap.put(folderSetting.folderId, folderSetting.isSubscribe);
        }
        
        model.setFolderSubscribleMap(folderMap);
        return model;
    }
    

    /**
     * Reverses toFolderPushSettingModel, making one setting per map entry in the map's iteration
     * order. A null model or an empty map gives null rather than an empty list.
     */
    public static List<SetPushFoldersRequestData.FolderPushSetting> toFolderPushSettings(FolderPushSettingModel setting) {
        if (setting == null) {
            return null;
        }
        
        if (CollectionUtils.isEmpty(setting.getFolderSubscribleMap())) {
            return null;
        }
        
        List<SetPushFoldersRequestData.FolderPushSetting> settings = new ArrayList<SetPushFoldersRequestData.FolderPushSetting>(setting.getFolderSubscribleMap().size());
        
        for (Map.Entry<String, Boolean> entry : setting.getFolderSubscribleMap().entrySet()) {
            if (entry == null) {
                continue;
            }
            SetPushFoldersRequestData.FolderPushSetting itemSetting = new SetPushFoldersRequestData.FolderPushSetting();
            itemSetting.folderId = entry.getKey();
            itemSetting.isSubscribe = entry.getValue();
            settings.add(itemSetting);
        }
        
        return settings;
    }
    
    /**
     * Passes the language and unknown values straight into the model; null input gives null.
     */
    public static DetectLanguageModel toDetectLanguageModel(DetectLanguageResult result) {
        if (result == null) {
            return null;
        }

        return new DetectLanguageModel(result.getLanguage(), result.getUnknown());
    }
}
