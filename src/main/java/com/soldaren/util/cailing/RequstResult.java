package com.soldaren.util.cailing;

/**
 * Results of the carriers' ring-back tone (彩铃) services, parsed from their replies.
 */
public class RequstResult {

    public static class BaseResult {
        public String resCode = "";
        public String resMsg = "";

        public BaseResult() {
        }

        public BaseResult(String resCode, String resMsg) {
            this.resCode = resCode;
            this.resMsg = resMsg;
        }

        public String getResCode() {
            return resCode;
        }

        public void setResCode(String resCode) {
            this.resCode = resCode;
        }

        public String getResMsg() {
            return resMsg;
        }

        public void setResMsg(String resMsg) {
            this.resMsg = resMsg;
        }

        /**
         * The carriers' success codes: 电信 "0000", 联通 "000000".
         */
        public boolean isSucceed() {
            return "0000".equals(resCode) || "000000".equals(resCode);
        }

        @Override
        public String toString() {
            return "code:" + resCode + ", msg:" + resMsg;
        }
    }

    public static class CmCheckCailingAndVipResult extends BaseResult {
        public BaseResult cailingResult;
        public BaseResult vipResult;
    }

    public static class UserLocationResult extends BaseResult {
        public String provinceId = "";
        public String provinceName = "";
    }

    public static class RingBoxResult extends BaseResult {
        public java.util.List<ToneInfo> toneInfos;

        public java.util.List<ToneInfo> getToneInfos() {
            return toneInfos;
        }
    }

    public static class QueryPackageListResult extends BaseResult {
        public String status = "";
        public boolean vipOpen;
    }

    public static class CtCheckCailingAndVipResult extends BaseResult {
        public BaseResult cailingResult;
        public BaseResult vipResult;
        public BaseResult diyResult;

        public boolean isCailingOpen() {
            return cailingResult != null && cailingResult.isSucceed();
        }

        public boolean isVipOpen() {
            return isPackageOpen(vipResult);
        }

        public boolean isDiyOpen() {
            return isPackageOpen(diyResult);
        }

        private static boolean isPackageOpen(BaseResult r) {
            return r instanceof QueryPackageListResult && r.isSucceed() && ((QueryPackageListResult) r).vipOpen;
        }
    }

    public static class QueryRingInfoResult extends BaseResult {
        public String resource_id = "";
        public String product_id = "";
        public String content_id = "";
        public String invalid_time = "";
        public String song_name = "";
        public String singer_name = "";
        public java.util.List<RingInfo> ringList;
    }

    public static class CuCheckCailingAndVipResult extends BaseResult {
        public BaseResult cailingResult;
        public BaseResult vipResult;
        public BaseResult netTypeResult;
        public BaseResult locationResult;

        /**
         * 彩铃 base service active: user status 0, 2 or 4.
         */
        public boolean isCailingOpen() {
            if (!(cailingResult instanceof UserBaseInfoResult) || !cailingResult.isSucceed()) {
                return false;
            }
            String status = ((UserBaseInfoResult) cailingResult).userStatus;
            return "0".equals(status) || "2".equals(status) || "4".equals(status);
        }

        public boolean isVipOpen() {
            return vipResult instanceof QrySubedProductResult && vipResult.isSucceed()
                    && ((QrySubedProductResult) vipResult).melnodexVipOpen;
        }

        /**
         * A 4G (or newer) number whose area could be found: such numbers may open the VIP
         * package wherever they are.
         */
        public boolean is4GAndSupportVip() {
            if (!(netTypeResult instanceof UserNetTypeResult) || !netTypeResult.isSucceed()) {
                return false;
            }
            String netType = ((UserNetTypeResult) netTypeResult).netType;
            boolean fourG = netType != null && (netType.toUpperCase().contains("4G") || netType.toUpperCase().contains("5G"));
            return fourG && locationResult != null && locationResult.isSucceed();
        }
    }

    public static class UserNetTypeResult extends BaseResult {
        public String netType = "";
    }

    public static class SubProcuctResult extends BaseResult {
        public String confirmUrl = "";
        public String orderId = "";
        public ProductInfo info;
    }

    public static class QryToneSetResult extends BaseResult {
        public int totalCount;
        public UserToneSettingInfo[] settings;
    }

    public static class UserBaseInfoResult extends BaseResult {
        public String userStatus = "";
    }

    public static class QrySubedProductResult extends BaseResult {
        public boolean melnodexVipOpen;
    }

    public static class QryUserToneResult extends BaseResult {
        public int totalCount;
        public RingConciseInfo[] ringList;
    }

    public static class QryRingByIdResult extends BaseResult {
        public Ring info;
    }

    public static class DiyRingStatus extends BaseResult {
        public String ringId = "";
        public String ringStatus = "";
        public String audioUrl = "";
    }

    public static class CtccQueryOrderResult extends BaseResult {
        public String orderNo = "";
        public String mdn = "";
        public String packageId = "";
        public String openVrbtCode = "";
        public String openVrbtDesc = "";
        public String orderPackageCode = "";
        public String orderPackageDesc = "";
        public int state;
        public int openVrbtFlag;
        public int orderPackageFlag;
    }

    public static class DefaultRingResult extends BaseResult {
        public com.soldaren.base.bean.RingData toneInfo;
    }

    public static class RingClipJTResponse extends BaseResult {
        public String audioId = "";
        public String audioUrl = "";
    }

    public static class QueryVideoBasicResult extends BaseResult {
        public String phoneNumber = "";
        public String openTime = "";
        public String lastUpdateTime = "";
        public int chargeType;
        public int ringStatus;
        public int userStatus;
    }

    public static class QueryPlayModeResult extends BaseResult {
        public String playMode = "";
    }

    public static class QryUserMobile extends BaseResult {
        public String imsi = "";
        public String mobile = "";
        public String rateType = "";
        public String apn = "";
    }

    public static class OrderToneResult5G extends BaseResult {
        public String orderId = "";
    }

    public static class OrderToneResult extends BaseResult {
        public String confirmUrl = "";
        public String orderId = "";
    }

    public static class LaunchResult extends BaseResult {
        public String feeType = "";
    }

    public static class GetStreamUrlResult extends BaseResult {
        public String resourceId = "";
        public String streamUrl = "";
        public String format = "";
        public int bitRate;
    }

    public static class GenUniKeyResult extends BaseResult {
        public String uniKey = "";
    }

    public static class FindMdnByImsiResult extends BaseResult {
        public String mdn = "";
    }

    public static class CtccUploadVideoResult extends BaseResult {
        public Data data;

        public static class Data {
            public String fileUrl = "";
            public String httpPrefix = "";
        }
    }

    public static class CtccOrderResult extends BaseResult {
        public String orderNo = "";
    }

    public static class CtccApplyVideoResult extends BaseResult {
        public Data data;

        public static class Data {
            public String taskCode = "";
        }
    }

    public static class AuthTokenResult extends BaseResult {
        public String token = "";
    }

    public static class ToneInfo {
        public String toneID = "";
        public String toneName = "";
        public String singerName = "";
        public String price = "";
        public String toneValidDay = "";

        public String getToneID() {
            return toneID;
        }

        public String getToneName() {
            return toneName;
        }

        public String getSingerName() {
            return singerName;
        }

        public String getToneValidDay() {
            return toneValidDay;
        }
    }

    public static class RingConciseInfo {
        public String ringID = "";
        public String ringName = "";
        public String ringPrice = "";
        public String ringProvider = "";
        public String ringSinger = "";
        public String subcribeDate = "";
        public String validDate = "";
    }

    public static class UserToneSettingInfo {
        public String settingID = "";
        public String settingObjType = "";
        public String toneID = "";
        public String toneType = "";
        public String timeType = "";
    }

    public static class RingInfo {
        public String file_address = "";
        public String format = "";
        public String resource_id = "";
        public String content_id = "";
        public int file_size;
        public int bit_rate;
        public int play_time;
    }

    public static class UserPackage {
        public String packageId = "";
        public String countDownNum = "";
        public String orderTime = "";
        public String unSubscribeTime = "";
        public String status = "";
    }

    public static class Ring {
        public String ringId = "";
        public String ringName = "";
        public String ringPrice = "";
        public String ringValidDate = "";
        public String ringValidDays = "";
        public String singerName = "";
        public String songId = "";
        public String url = "";
    }

    public static class ProductInfo {
        public String productId = "";
        public String productName = "";
    }

}
