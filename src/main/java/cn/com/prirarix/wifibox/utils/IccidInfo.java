/*
 * Builds a space-separated description of an ICCID string. The parts are a carrier label chosen by
 * the string's first six characters, region labels looked up from a fixed window of characters,
 * and a four-character token made by putting "20" in front of two further characters. The single
 * static method picks one of three branches by prefix. Each branch reads its own character
 * positions, matches them against its own switch table, and appends labels to a list whose order
 * becomes the output order. Nothing is stored between calls, so calls need no set-up and no
 * particular order. A null ICCID, or a prefix that no branch accepts, yields an empty string.
 */
package cn.com.prirarix.wifibox.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the static lookup method and no fields, so callers reach it through the class name
 * and no instance carries any state.
 */
public class IccidInfo {
    /**
     * Returns the labels joined by single spaces, for example carrier, region and token for the
     * first two prefix families, and carrier, province, city and token for the third. The city
     * argument is read in just one case of the third table and is passed through untouched, so
     * callers that never reach that case may pass anything. The caller must supply a string long
     * enough for its branch: at least 12 characters for the first family, 11 for the second and 13
     * for the third. A shorter string makes substring throw StringIndexOutOfBoundsException.
     */
    public static String getICCIDInfo(String iccid, String city) {
        // Starts as the empty string so the early null return hands back "" rather than null; on
        // the only other path it is overwritten by the join at the end.
        String info = "";
        // Collects labels in the order they are appended, and the join keeps that order, so in a
        // non-empty result the carrier label comes first and the "20" token last. A branch that
        // finds no matching region code leaves that slot out instead of adding a placeholder.
        List<String> simName = new ArrayList<>();

        // Only iccid is null-checked. An empty or short non-null string passes this test and then
        // either matches no prefix, which gives "", or starts with an accepted prefix but is too
        // short for its windows and fails in substring.
        if (iccid == null) {
            return info;
        }
        // The four prefixes here and those tested in the two branches below are all distinct
        // six-character strings, so at most one branch runs and the order of the else-if tests
        // does not change the result. A string starting with any other prefix, such as one whose
        // fifth and sixth characters are 05 or 08, matches no branch and produces "".
        if (iccid.startsWith("898600") || iccid.startsWith("898602") || iccid.startsWith("898604") || iccid.startsWith("898607")) {
            // 中国移动
            simName.add("中国移动");
            // Reads the two characters at indexes 8 and 9, the ninth and tenth characters. For
            // "89860000191801234567" this gives "19", which the table below turns into the
            // Guangdong label, and indexes 10 and 11 give "18", so the result is the carrier
            // label, the Guangdong label and "2018".
            String substring = iccid.substring(8, 10);
            // A switch on a String matches by equals, so codes are compared as text, not as
            // numbers, and a window holding non-digit characters such as "A1" matches nothing.
            // There is no default branch, so an unlisted code adds nothing and the list goes
            // straight from the carrier label to the token.
            switch (substring) {
                // Codes 01 to 31 form an unbroken run, one region label each; any other
                // two-character value, such as "00" or "32", falls through without a label.
                case "01":
                    simName.add("北京");
                    break;
                case "02":
                    simName.add("天津");
                    break;
                case "03":
                    simName.add("河北");
                    break;
                case "04":
                    simName.add("山西");
                    break;
                case "05":
                    simName.add("内蒙古");
                    break;
                case "06":
                    simName.add("辽宁");
                    break;
                case "07":
                    simName.add("吉林");
                    break;
                case "08":
                    simName.add("黑龙江");
                    break;
                case "09":
                    simName.add("上海");
                    break;
                case "10":
                    simName.add("江苏");
                    break;
                case "11":
                    simName.add("浙江");
                    break;
                case "12":
                    simName.add("安徽");
                    break;
                case "13":
                    simName.add("福建");
                    break;
                case "14":
                    simName.add("江西");
                    break;
                case "15":
                    simName.add("山东");
                    break;
                case "16":
                    simName.add("河南");
                    break;
                case "17":
                    simName.add("湖北");
                    break;
                case "18":
                    simName.add("湖南");
                    break;
                case "19":
                    simName.add("广东");
                    break;
                case "20":
                    simName.add("广西");
                    break;
                case "21":
                    simName.add("海南");
                    break;
                case "22":
                    simName.add("四川");
                    break;
                case "23":
                    simName.add("贵州");
                    break;
                case "24":
                    simName.add("云南");
                    break;
                case "25":
                    simName.add("西藏");
                    break;
                case "26":
                    simName.add("陕西");
                    break;
                case "27":
                    simName.add("甘肃");
                    break;
                case "28":
                    simName.add("青海");
                    break;
                case "29":
                    simName.add("宁夏");
                    break;
                case "30":
                    simName.add("新疆");
                    break;
                // "31" closes this table with the Chongqing label. Labels in this family are bare
                // region names with no suffix and no city, unlike the third family, which adds a
                // province-level label and a city label per code.
                case "31":
                    simName.add("重庆");
                    break;
            }

            // Appended whether or not a region label matched, and taken from indexes 10 and 11,
            // right after the region window. Prefixing "20" is plain string concatenation: "18"
            // becomes "2018", and non-digit characters such as "X7" would give "20X7", since
            // nothing here checks them.
            simName.add("20" + iccid.substring(10, 12));

        } else if (iccid.startsWith("898601") || iccid.startsWith("898606") || iccid.startsWith("898609")) {
            // 中国联通
            simName.add("中国联通");
            // This family reads its region code one position later than the first, at indexes 9
            // and 10, while its token comes from indexes 6 and 7 before the window. For
            // "8986011801100000000" the window holds "11", giving the Beijing label, and indexes 6
            // and 7 give "18", so the output is the carrier label, the Beijing label and "2018".
            // The branch needs at least 11 characters.
            String substring = iccid.substring(9, 11);
            // Unlike the first table, codes here are sparse: 10, 11, 13, 17 to 19, then scattered
            // values in the 30s, 50s, 70s, 80s and 90s. Gaps such as 12, 14 to 16 and 20 to 29 add
            // no region label. The region names are the same as in the first table, but any code
            // present in both tables, such as "10", names a different region in each, so the
            // tables are not interchangeable.
            switch (substring) {
                case "10":
                    simName.add("内蒙古");
                    break;
                case "11":
                    simName.add("北京");
                    break;
                case "13":
                    simName.add("天津");
                    break;
                case "17":
                    simName.add("山东");
                    break;
                case "18":
                    simName.add("河北");
                    break;
                case "19":
                    simName.add("山西");
                    break;
                // Here "30" and "31" name Anhui and Shanghai, whereas the first table maps the
                // same two codes to Xinjiang and Chongqing, which is why each table stays inside
                // its own branch.
                case "30":
                    simName.add("安徽");
                    break;
                case "31":
                    simName.add("上海");
                    break;
                case "34":
                    simName.add("江苏");
                    break;
                case "36":
                    simName.add("浙江");
                    break;
                case "38":
                    simName.add("福建");
                    break;
                case "50":
                    simName.add("海南");
                    break;
                case "51":
                    simName.add("广东");
                    break;
                case "59":
                    simName.add("广西");
                    break;
                case "70":
                    simName.add("青海");
                    break;
                case "71":
                    simName.add("湖北");
                    break;
                case "74":
                    simName.add("湖南");
                    break;
                case "75":
                    simName.add("江西");
                    break;
                case "76":
                    simName.add("河南");
                    break;
                case "79":
                    simName.add("西藏");
                    break;
                case "81":
                    simName.add("四川");
                    break;
                case "83":
                    simName.add("重庆");
                    break;
                case "84":
                    simName.add("陕西");
                    break;
                case "85":
                    simName.add("贵州");
                    break;
                case "86":
                    simName.add("云南");
                    break;
                case "87":
                    simName.add("甘肃");
                    break;
                case "88":
                    simName.add("宁夏");
                    break;
                case "89":
                    simName.add("新疆");
                    break;
                // "90", "91" and "97" are the last entries; 92 to 96, 98 and 99 add no region
                // label.
                case "90":
                    simName.add("吉林");
                    break;
                case "91":
                    simName.add("辽宁");
                    break;
                case "97":
                    simName.add("黑龙江");
                    break;
            }
            // The token window sits before the region window in this family. For
            // "8986011801100000000" the "18" at indexes 6 and 7 becomes "2018" even though it is
            // read after the region lookup, because the list order, not the character order,
            // decides where each part appears in the output.
            simName.add("20" + iccid.substring(6, 8));

        } else if (iccid.startsWith("898603") || iccid.startsWith("898611")) {
            // 中国电信
            simName.add("中国电信");
            // The third family uses a three-character window at indexes 10 to 12, so it needs at
            // least 13 characters. For "89860319007550000000" the window holds "755", which adds
            // the Guangdong province label and the Shenzhen city label, and indexes 6 and 7 give
            // "19", so the output is the carrier label, Guangdong, Shenzhen and "2019".
            String substring = iccid.substring(10, 13);
            // Most cases add two labels, a province-level one and then a city-level one, so a
            // fully matched result has four parts. The cases for 852, 853 and 898 add only one
            // label, and an unlisted code adds none, leaving just the carrier label and the token.
            switch (substring) {
                // The first eight codes begin with 0: 010, 020, 021, 022, 023, 024, 025 and 027.
                // The value 026 is not listed and adds no region. Because the comparison is
                // textual, the leading zero is part of the key, and "010" never matches a window
                // such as "10x".
                case "010":
                    simName.add("北京省");
                    simName.add("北京市");
                    break;
                case "020":
                    simName.add("广东省");
                    simName.add("广州市");
                    break;
                case "021":
                    simName.add("上海省");
                    simName.add("上海市");
                    break;
                case "022":
                    simName.add("天津省");
                    simName.add("天津市");
                    break;
                case "023":
                    simName.add("重庆省");
                    simName.add("重庆市");
                    break;
                // For "024" the second label is not fixed. The province label is Liaoning, and the
                // city label is whatever the caller passed as city, so the output varies with that
                // argument. An empty city still adds an entry, which shows up as a doubled space
                // between the province label and the token.
                case "024":
                    simName.add("辽宁省");
                    simName.add(city);
                    break;
                case "025":
                    simName.add("江苏省");
                    simName.add("南京市");
                    break;
                case "027":
                    simName.add("湖北省");
                    simName.add("武汉市");
                    break;
                // From 310 on, codes run in ascending order and form runs that share a province
                // label. Codes 310 to 319 and 335 give Hebei with a different city label each; a
                // window of "311", for example, appends Hebei and then Shijiazhuang.
                case "310":
                    simName.add("河北省");
                    simName.add("邯郸市");
                    break;
                case "311":
                    simName.add("河北省");
                    simName.add("石家庄市");
                    break;
                case "312":
                    simName.add("河北省");
                    simName.add("保定市");
                    break;
                case "313":
                    simName.add("河北省");
                    simName.add("张家口市");
                    break;
                case "314":
                    simName.add("河北省");
                    simName.add("承德市");
                    break;
                case "315":
                    simName.add("河北省");
                    simName.add("唐山市");
                    break;
                case "316":
                    simName.add("河北省");
                    simName.add("廊坊市");
                    break;
                case "317":
                    simName.add("河北省");
                    simName.add("沧州市");
                    break;
                case "318":
                    simName.add("河北省");
                    simName.add("衡水市");
                    break;
                case "319":
                    simName.add("河北省");
                    simName.add("邢台市");
                    break;
                case "335":
                    simName.add("河北省");
                    simName.add("秦皇岛市");
                    break;
                // Codes 349 through 359 are one unbroken Shanxi run of eleven codes, each with its
                // own city label, while 336 to 348 match nothing.
                case "349":
                    simName.add("山西省");
                    simName.add("朔州市");
                    break;
                case "350":
                    simName.add("山西省");
                    simName.add("忻州市");
                    break;
                case "351":
                    simName.add("山西省");
                    simName.add("太原市");
                    break;
                case "352":
                    simName.add("山西省");
                    simName.add("大同市");
                    break;
                case "353":
                    simName.add("山西省");
                    simName.add("阳泉市");
                    break;
                case "354":
                    simName.add("山西省");
                    simName.add("晋中市");
                    break;
                case "355":
                    simName.add("山西省");
                    simName.add("长治市");
                    break;
                case "356":
                    simName.add("山西省");
                    simName.add("晋城市");
                    break;
                case "357":
                    simName.add("山西省");
                    simName.add("临汾市");
                    break;
                case "358":
                    simName.add("山西省");
                    simName.add("吕梁市");
                    break;
                case "359":
                    simName.add("山西省");
                    simName.add("运城市");
                    break;
                // The Henan run has gaps. Codes 370, 372 to 377, 379, 392 to 396 and 398 are
                // listed, while 371, 378, 380 to 391, 397 and 399 add no region label.
                case "370":
                    simName.add("河南省");
                    simName.add("商丘市");
                    break;
                case "372":
                    simName.add("河南省");
                    simName.add("安阳市");
                    break;
                case "373":
                    simName.add("河南省");
                    simName.add("新乡市");
                    break;
                case "374":
                    simName.add("河南省");
                    simName.add("许昌市");
                    break;
                case "375":
                    simName.add("河南省");
                    simName.add("平顶山市");
                    break;
                case "376":
                    simName.add("河南省");
                    simName.add("信阳市");
                    break;
                case "377":
                    simName.add("河南省");
                    simName.add("南阳市");
                    break;
                case "379":
                    simName.add("河南省");
                    simName.add("洛阳市");
                    break;
                case "392":
                    simName.add("河南省");
                    simName.add("鹤壁市");
                    break;
                case "393":
                    simName.add("河南省");
                    simName.add("濮阳市");
                    break;
                case "394":
                    simName.add("河南省");
                    simName.add("周口市");
                    break;
                case "395":
                    simName.add("河南省");
                    simName.add("漯河市");
                    break;
                case "396":
                    simName.add("河南省");
                    simName.add("驻马店市");
                    break;
                case "398":
                    simName.add("河南省");
                    simName.add("三门峡市");
                    break;
                // Liaoning appears in two places: here under 411, 412, 415 to 419, 421, 427 and
                // 429, and earlier under 024, where the city label comes from the caller instead
                // of the table.
                case "411":
                    simName.add("辽宁省");
                    simName.add("大连市");
                    break;
                case "412":
                    simName.add("辽宁省");
                    simName.add("鞍山市");
                    break;
                case "415":
                    simName.add("辽宁省");
                    simName.add("丹东市");
                    break;
                case "416":
                    simName.add("辽宁省");
                    simName.add("锦州市");
                    break;
                case "417":
                    simName.add("辽宁省");
                    simName.add("营口市");
                    break;
                case "418":
                    simName.add("辽宁省");
                    simName.add("阜新市");
                    break;
                case "419":
                    simName.add("辽宁省");
                    simName.add("辽阳市");
                    break;
                case "421":
                    simName.add("辽宁省");
                    simName.add("朝阳市");
                    break;
                case "427":
                    simName.add("辽宁省");
                    simName.add("盘锦市");
                    break;
                case "429":
                    simName.add("辽宁省");
                    simName.add("葫芦岛市");
                    break;
                // Codes 431 to 439 form a complete Jilin run of nine codes; for 432 the city label
                // repeats the province name, so that output shows the same place name twice with
                // different suffixes.
                case "431":
                    simName.add("吉林省");
                    simName.add("长春市");
                    break;
                case "432":
                    simName.add("吉林省");
                    simName.add("吉林市");
                    break;
                case "433":
                    simName.add("吉林省");
                    simName.add("延边朝鲜族自治州");
                    break;
                case "434":
                    simName.add("吉林省");
                    simName.add("四平市");
                    break;
                case "435":
                    simName.add("吉林省");
                    simName.add("通化市");
                    break;
                case "436":
                    simName.add("吉林省");
                    simName.add("白城市");
                    break;
                case "437":
                    simName.add("吉林省");
                    simName.add("辽源市");
                    break;
                case "438":
                    simName.add("吉林省");
                    simName.add("松原市");
                    break;
                case "439":
                    simName.add("吉林省");
                    simName.add("白山市");
                    break;
                // Heilongjiang covers 451 to 459 and then 464, 467, 468 and 469; values 460 to
                // 463, 465 and 466 are absent and add nothing.
                case "451":
                    simName.add("黑龙江省");
                    simName.add("哈尔滨市");
                    break;
                case "452":
                    simName.add("黑龙江省");
                    simName.add("齐齐哈尔市");
                    break;
                case "453":
                    simName.add("黑龙江省");
                    simName.add("牡丹江市");
                    break;
                case "454":
                    simName.add("黑龙江省");
                    simName.add("佳木斯市");
                    break;
                case "455":
                    simName.add("黑龙江省");
                    simName.add("绥化市");
                    break;
                case "456":
                    simName.add("黑龙江省");
                    simName.add("黑河市");
                    break;
                case "457":
                    simName.add("黑龙江省");
                    simName.add("大兴安岭地区");
                    break;
                case "458":
                    simName.add("黑龙江省");
                    simName.add("伊春市");
                    break;
                case "459":
                    simName.add("黑龙江省");
                    simName.add("大庆市");
                    break;
                case "464":
                    simName.add("黑龙江省");
                    simName.add("七台河市");
                    break;
                case "467":
                    simName.add("黑龙江省");
                    simName.add("鸡西市");
                    break;
                case "468":
                    simName.add("黑龙江省");
                    simName.add("鹤岗市");
                    break;
                case "469":
                    simName.add("黑龙江省");
                    simName.add("双鸭山市");
                    break;
                // The Inner Mongolia run spans 470 to 479 plus 482 and 483. Its province-level
                // label carries the autonomous-region suffix, so province labels in this table do
                // not all share one ending, and anything that parses the output should not rely on
                // a single suffix.
                case "470":
                    simName.add("内蒙古自治区");
                    simName.add("呼伦贝尔市");
                    break;
                case "471":
                    simName.add("内蒙古自治区");
                    simName.add("呼和浩特市");
                    break;
                case "472":
                    simName.add("内蒙古自治区");
                    simName.add("包头市");
                    break;
                case "473":
                    simName.add("内蒙古自治区");
                    simName.add("乌海市");
                    break;
                case "474":
                    simName.add("内蒙古自治区");
                    simName.add("乌兰察布市");
                    break;
                case "475":
                    simName.add("内蒙古自治区");
                    simName.add("通辽市");
                    break;
                case "476":
                    simName.add("内蒙古自治区");
                    simName.add("赤峰市");
                    break;
                case "477":
                    simName.add("内蒙古自治区");
                    simName.add("鄂尔多斯市");
                    break;
                case "478":
                    simName.add("内蒙古自治区");
                    simName.add("巴彦淖尔市");
                    break;
                case "479":
                    simName.add("内蒙古自治区");
                    simName.add("锡林郭勒盟");
                    break;
                case "482":
                    simName.add("内蒙古自治区");
                    simName.add("兴安盟");
                    break;
                case "483":
                    simName.add("内蒙古自治区");
                    simName.add("阿拉善盟");
                    break;
                // Jiangsu is split like Liaoning: 025 near the top, and 510 to 519, 523 and 527
                // here. All of these codes emit the same province label, so output for Jiangsu
                // cities starts the same way whichever run matched.
                case "510":
                    simName.add("江苏省");
                    simName.add("无锡市");
                    break;
                case "511":
                    simName.add("江苏省");
                    simName.add("镇江市");
                    break;
                case "512":
                    simName.add("江苏省");
                    simName.add("苏州市");
                    break;
                case "513":
                    simName.add("江苏省");
                    simName.add("南通市");
                    break;
                case "514":
                    simName.add("江苏省");
                    simName.add("扬州市");
                    break;
                case "515":
                    simName.add("江苏省");
                    simName.add("盐城市");
                    break;
                case "516":
                    simName.add("江苏省");
                    simName.add("徐州市");
                    break;
                case "517":
                    simName.add("江苏省");
                    simName.add("淮安市");
                    break;
                case "518":
                    simName.add("江苏省");
                    simName.add("连云港市");
                    break;
                case "519":
                    simName.add("江苏省");
                    simName.add("常州市");
                    break;
                case "523":
                    simName.add("江苏省");
                    simName.add("泰州市");
                    break;
                case "527":
                    simName.add("江苏省");
                    simName.add("宿迁市");
                    break;
                // Shandong is split into two runs, 530 to 539 with 543 and 546, and 631 to 635
                // further down, with Anhui, Zhejiang and Fujian codes in between. Anyone adding a
                // code must check both runs, because a repeated case label in one switch is a
                // compile error.
                case "530":
                    simName.add("山东省");
                    simName.add("菏泽市");
                    break;
                case "531":
                    simName.add("山东省");
                    simName.add("济南市");
                    break;
                case "532":
                    simName.add("山东省");
                    simName.add("青岛市");
                    break;
                case "533":
                    simName.add("山东省");
                    simName.add("淄博市");
                    break;
                case "534":
                    simName.add("山东省");
                    simName.add("德州市");
                    break;
                case "535":
                    simName.add("山东省");
                    simName.add("烟台市");
                    break;
                case "536":
                    simName.add("山东省");
                    simName.add("潍坊市");
                    break;
                case "537":
                    simName.add("山东省");
                    simName.add("济宁市");
                    break;
                case "538":
                    simName.add("山东省");
                    simName.add("泰安市");
                    break;
                case "539":
                    simName.add("山东省");
                    simName.add("临沂市");
                    break;
                case "543":
                    simName.add("山东省");
                    simName.add("滨州市");
                    break;
                case "546":
                    simName.add("山东省");
                    simName.add("东营市");
                    break;
                // Anhui covers 550 to 557, 559, 561 to 564 and 566; 558, 560 and 565 are not
                // listed.
                case "550":
                    simName.add("安徽省");
                    simName.add("滁州市");
                    break;
                case "551":
                    simName.add("安徽省");
                    simName.add("合肥市");
                    break;
                case "552":
                    simName.add("安徽省");
                    simName.add("蚌埠市");
                    break;
                case "553":
                    simName.add("安徽省");
                    simName.add("芜湖市");
                    break;
                case "554":
                    simName.add("安徽省");
                    simName.add("淮南市");
                    break;
                case "555":
                    simName.add("安徽省");
                    simName.add("马鞍山市");
                    break;
                case "556":
                    simName.add("安徽省");
                    simName.add("安庆市");
                    break;
                case "557":
                    simName.add("安徽省");
                    simName.add("宿州市");
                    break;
                case "559":
                    simName.add("安徽省");
                    simName.add("黄山市");
                    break;
                case "561":
                    simName.add("安徽省");
                    simName.add("淮北市");
                    break;
                case "562":
                    simName.add("安徽省");
                    simName.add("铜陵市");
                    break;
                case "563":
                    simName.add("安徽省");
                    simName.add("宣城市");
                    break;
                case "564":
                    simName.add("安徽省");
                    simName.add("六安市");
                    break;
                case "566":
                    simName.add("安徽省");
                    simName.add("池州市");
                    break;
                // Zhejiang is a complete run from 570 to 580, eleven codes with one city label
                // each.
                case "570":
                    simName.add("浙江省");
                    simName.add("衢州市");
                    break;
                case "571":
                    simName.add("浙江省");
                    simName.add("杭州市");
                    break;
                case "572":
                    simName.add("浙江省");
                    simName.add("湖州市");
                    break;
                case "573":
                    simName.add("浙江省");
                    simName.add("嘉兴市");
                    break;
                case "574":
                    simName.add("浙江省");
                    simName.add("宁波市");
                    break;
                case "575":
                    simName.add("浙江省");
                    simName.add("绍兴市");
                    break;
                case "576":
                    simName.add("浙江省");
                    simName.add("台州市");
                    break;
                case "577":
                    simName.add("浙江省");
                    simName.add("温州市");
                    break;
                case "578":
                    simName.add("浙江省");
                    simName.add("丽水市");
                    break;
                case "579":
                    simName.add("浙江省");
                    simName.add("金华市");
                    break;
                case "580":
                    simName.add("浙江省");
                    simName.add("舟山市");
                    break;
                // Fujian occupies 591 to 599, while 581 to 590 in front of it match nothing.
                case "591":
                    simName.add("福建省");
                    simName.add("福州市");
                    break;
                case "592":
                    simName.add("福建省");
                    simName.add("厦门市");
                    break;
                case "593":
                    simName.add("福建省");
                    simName.add("宁德市");
                    break;
                case "594":
                    simName.add("福建省");
                    simName.add("莆田市");
                    break;
                case "595":
                    simName.add("福建省");
                    simName.add("泉州市");
                    break;
                case "596":
                    simName.add("福建省");
                    simName.add("漳州市");
                    break;
                case "597":
                    simName.add("福建省");
                    simName.add("龙岩市");
                    break;
                case "598":
                    simName.add("福建省");
                    simName.add("三明市");
                    break;
                case "599":
                    simName.add("福建省");
                    simName.add("南平市");
                    break;
                case "631":
                    simName.add("山东省");
                    simName.add("威海市");
                    break;
                case "632":
                    simName.add("山东省");
                    simName.add("枣庄市");
                    break;
                case "633":
                    simName.add("山东省");
                    simName.add("日照市");
                    break;
                case "634":
                    simName.add("山东省");
                    simName.add("莱芜市");
                    break;
                case "635":
                    simName.add("山东省");
                    simName.add("聊城市");
                    break;
                // Guangdong appears under 020, here under 660, 662, 663 and 668, and again under
                // 750 to 769. Each of these codes emits the same province label, so only the city
                // label tells them apart.
                case "660":
                    simName.add("广东省");
                    simName.add("汕尾市");
                    break;
                case "662":
                    simName.add("广东省");
                    simName.add("阳江市");
                    break;
                case "663":
                    simName.add("广东省");
                    simName.add("揭阳市");
                    break;
                case "668":
                    simName.add("广东省");
                    simName.add("茂名市");
                    break;
                // Codes 691 and 692 are two Yunnan codes far from the main Yunnan run at 870 to
                // 888, and they are followed by 701, a single Jiangxi code separate from its 790
                // to 799 run.
                case "691":
                    simName.add("云南省");
                    simName.add("西双版纳傣族自治州");
                    break;
                case "692":
                    simName.add("云南省");
                    simName.add("德宏傣族景颇族自治州");
                    break;
                case "701":
                    simName.add("江西省");
                    simName.add("鹰潭市");
                    break;
                // Hubei uses 710 to 719 plus 722 and 724 here and 027 above, and all of them emit
                // the same province label.
                case "710":
                    simName.add("湖北省");
                    simName.add("襄阳市");
                    break;
                case "711":
                    simName.add("湖北省");
                    simName.add("鄂州市");
                    break;
                case "712":
                    simName.add("湖北省");
                    simName.add("孝感市");
                    break;
                case "713":
                    simName.add("湖北省");
                    simName.add("黄冈市");
                    break;
                case "714":
                    simName.add("湖北省");
                    simName.add("黄石市");
                    break;
                case "715":
                    simName.add("湖北省");
                    simName.add("咸宁市");
                    break;
                case "716":
                    simName.add("湖北省");
                    simName.add("荆州市");
                    break;
                case "717":
                    simName.add("湖北省");
                    simName.add("宜昌市");
                    break;
                case "718":
                    simName.add("湖北省");
                    simName.add("恩施土家族苗族自治州");
                    break;
                case "719":
                    simName.add("湖北省");
                    simName.add("十堰市");
                    break;
                case "722":
                    simName.add("湖北省");
                    simName.add("随州市");
                    break;
                case "724":
                    simName.add("湖北省");
                    simName.add("荆门市");
                    break;
                // Hunan uses 730, 734 to 739 and 743 to 746; 731 to 733 and 740 to 742 add no
                // region label.
                case "730":
                    simName.add("湖南省");
                    simName.add("岳阳市");
                    break;
                case "734":
                    simName.add("湖南省");
                    simName.add("衡阳市");
                    break;
                case "735":
                    simName.add("湖南省");
                    simName.add("郴州市");
                    break;
                case "736":
                    simName.add("湖南省");
                    simName.add("常德市");
                    break;
                case "737":
                    simName.add("湖南省");
                    simName.add("益阳市");
                    break;
                case "738":
                    simName.add("湖南省");
                    simName.add("娄底市");
                    break;
                case "739":
                    simName.add("湖南省");
                    simName.add("邵阳市");
                    break;
                case "743":
                    simName.add("湖南省");
                    simName.add("湘西土家族苗族自治州");
                    break;
                case "744":
                    simName.add("湖南省");
                    simName.add("张家界市");
                    break;
                case "745":
                    simName.add("湖南省");
                    simName.add("怀化市");
                    break;
                case "746":
                    simName.add("湖南省");
                    simName.add("永州市");
                    break;
                // Codes 750 to 760 form an unbroken Guangdong run, followed by 762, 763, 766, 768
                // and 769; 761, 764, 765 and 767 are absent.
                case "750":
                    simName.add("广东省");
                    simName.add("江门市");
                    break;
                case "751":
                    simName.add("广东省");
                    simName.add("韶关市");
                    break;
                case "752":
                    simName.add("广东省");
                    simName.add("惠州市");
                    break;
                case "753":
                    simName.add("广东省");
                    simName.add("梅州市");
                    break;
                case "754":
                    simName.add("广东省");
                    simName.add("汕头市");
                    break;
                case "755":
                    simName.add("广东省");
                    simName.add("深圳市");
                    break;
                case "756":
                    simName.add("广东省");
                    simName.add("珠海市");
                    break;
                case "757":
                    simName.add("广东省");
                    simName.add("佛山市");
                    break;
                case "758":
                    simName.add("广东省");
                    simName.add("肇庆市");
                    break;
                case "759":
                    simName.add("广东省");
                    simName.add("湛江市");
                    break;
                case "760":
                    simName.add("广东省");
                    simName.add("中山市");
                    break;
                case "762":
                    simName.add("广东省");
                    simName.add("河源市");
                    break;
                case "763":
                    simName.add("广东省");
                    simName.add("清远市");
                    break;
                case "766":
                    simName.add("广东省");
                    simName.add("云浮市");
                    break;
                case "768":
                    simName.add("广东省");
                    simName.add("潮州市");
                    break;
                case "769":
                    simName.add("广东省");
                    simName.add("东莞市");
                    break;
                // Guangxi uses 770, 773 and 776 to 779, again with an autonomous-region style
                // province label.
                case "770":
                    simName.add("广西壮族自治区");
                    simName.add("防城港市");
                    break;
                case "773":
                    simName.add("广西壮族自治区");
                    simName.add("桂林市");
                    break;
                case "776":
                    simName.add("广西壮族自治区");
                    simName.add("百色市");
                    break;
                case "777":
                    simName.add("广西壮族自治区");
                    simName.add("钦州市");
                    break;
                case "778":
                    simName.add("广西壮族自治区");
                    simName.add("河池市");
                    break;
                case "779":
                    simName.add("广西壮族自治区");
                    simName.add("北海市");
                    break;
                // Jiangxi covers the complete run 790 to 799 here and the single code 701 above.
                case "790":
                    simName.add("江西省");
                    simName.add("新余市");
                    break;
                case "791":
                    simName.add("江西省");
                    simName.add("南昌市");
                    break;
                case "792":
                    simName.add("江西省");
                    simName.add("九江市");
                    break;
                case "793":
                    simName.add("江西省");
                    simName.add("上饶市");
                    break;
                case "794":
                    simName.add("江西省");
                    simName.add("抚州市");
                    break;
                case "795":
                    simName.add("江西省");
                    simName.add("宜春市");
                    break;
                case "796":
                    simName.add("江西省");
                    simName.add("吉安市");
                    break;
                case "797":
                    simName.add("江西省");
                    simName.add("赣州市");
                    break;
                case "798":
                    simName.add("江西省");
                    simName.add("景德镇市");
                    break;
                case "799":
                    simName.add("江西省");
                    simName.add("萍乡市");
                    break;
                // Sichuan uses 812, 813, 816 to 818, 825 to 827 and 830 to 839; the values between
                // these groups add nothing.
                case "812":
                    simName.add("四川省");
                    simName.add("攀枝花市");
                    break;
                case "813":
                    simName.add("四川省");
                    simName.add("自贡市");
                    break;
                case "816":
                    simName.add("四川省");
                    simName.add("绵阳市");
                    break;
                case "817":
                    simName.add("四川省");
                    simName.add("南充市");
                    break;
                case "818":
                    simName.add("四川省");
                    simName.add("达州市");
                    break;
                case "825":
                    simName.add("四川省");
                    simName.add("遂宁市");
                    break;
                case "826":
                    simName.add("四川省");
                    simName.add("广安市");
                    break;
                case "827":
                    simName.add("四川省");
                    simName.add("巴中市");
                    break;
                case "830":
                    simName.add("四川省");
                    simName.add("泸州市");
                    break;
                case "831":
                    simName.add("四川省");
                    simName.add("宜宾市");
                    break;
                case "832":
                    simName.add("四川省");
                    simName.add("内江市");
                    break;
                case "833":
                    simName.add("四川省");
                    simName.add("乐山市");
                    break;
                case "834":
                    simName.add("四川省");
                    simName.add("凉山彝族自治州");
                    break;
                case "835":
                    simName.add("四川省");
                    simName.add("雅安市");
                    break;
                case "836":
                    simName.add("四川省");
                    simName.add("甘孜藏族自治州");
                    break;
                case "837":
                    simName.add("四川省");
                    simName.add("阿坝藏族羌族自治州");
                    break;
                case "838":
                    simName.add("四川省");
                    simName.add("德阳市");
                    break;
                case "839":
                    simName.add("四川省");
                    simName.add("广元市");
                    break;
                // "852" and "853" each add one label and no city, so their output has three parts:
                // the carrier label, that label and the token.
                case "852":
                    simName.add("香港特别行政区");
                    break;
                case "853":
                    simName.add("澳门特别行政区");
                    break;
                // Guizhou uses 854 to 859, continuing directly after the two single-label codes.
                case "854":
                    simName.add("贵州省");
                    simName.add("黔南布依族苗族自治州");
                    break;
                case "855":
                    simName.add("贵州省");
                    simName.add("黔东南苗族侗族自治州");
                    break;
                case "856":
                    simName.add("贵州省");
                    simName.add("铜仁市");
                    break;
                case "857":
                    simName.add("贵州省");
                    simName.add("毕节市");
                    break;
                case "858":
                    simName.add("贵州省");
                    simName.add("六盘水市");
                    break;
                case "859":
                    simName.add("贵州省");
                    simName.add("黔西南布依族苗族自治州");
                    break;
                // The main Yunnan run is 870 to 879 with 883 and 886 to 888; 880 to 882, 884 and
                // 885 add nothing.
                case "870":
                    simName.add("云南省");
                    simName.add("昭通市");
                    break;
                case "871":
                    simName.add("云南省");
                    simName.add("昆明市");
                    break;
                case "872":
                    simName.add("云南省");
                    simName.add("大理白族自治州");
                    break;
                case "873":
                    simName.add("云南省");
                    simName.add("红河哈尼族彝族自治州");
                    break;
                case "874":
                    simName.add("云南省");
                    simName.add("曲靖市");
                    break;
                case "875":
                    simName.add("云南省");
                    simName.add("保山市");
                    break;
                case "876":
                    simName.add("云南省");
                    simName.add("文山壮族苗族自治州");
                    break;
                case "877":
                    simName.add("云南省");
                    simName.add("玉溪市");
                    break;
                case "878":
                    simName.add("云南省");
                    simName.add("楚雄彝族自治州");
                    break;
                case "879":
                    simName.add("云南省");
                    simName.add("普洱市");
                    break;
                case "883":
                    simName.add("云南省");
                    simName.add("临沧市");
                    break;
                case "886":
                    simName.add("云南省");
                    simName.add("怒江傈僳族自治州");
                    break;
                case "887":
                    simName.add("云南省");
                    simName.add("迪庆藏族自治州");
                    break;
                case "888":
                    simName.add("云南省");
                    simName.add("丽江市");
                    break;
                // Tibet is a complete run of seven codes, 891 to 897.
                case "891":
                    simName.add("西藏自治区");
                    simName.add("拉萨市");
                    break;
                case "892":
                    simName.add("西藏自治区");
                    simName.add("日喀则市");
                    break;
                case "893":
                    simName.add("西藏自治区");
                    simName.add("山南市");
                    break;
                case "894":
                    simName.add("西藏自治区");
                    simName.add("林芝市");
                    break;
                case "895":
                    simName.add("西藏自治区");
                    simName.add("昌都市");
                    break;
                case "896":
                    simName.add("西藏自治区");
                    simName.add("那曲市");
                    break;
                case "897":
                    simName.add("西藏自治区");
                    simName.add("阿里地区");
                    break;
                // "898" is the third code that adds only one label, so its result again has three
                // parts.
                case "898":
                    simName.add("海南市");
                    break;
                // Xinjiang is split like several provinces above: 901, 902, 903 and 906 here, and
                // a second run starting at 990 further down.
                case "901":
                    simName.add("新疆维吾尔自治区");
                    simName.add("塔城地区");
                    break;
                case "902":
                    simName.add("新疆维吾尔自治区");
                    simName.add("哈密市");
                    break;
                case "903":
                    simName.add("新疆维吾尔自治区");
                    simName.add("和田地区");
                    break;
                case "906":
                    simName.add("新疆维吾尔自治区");
                    simName.add("阿勒泰地区");
                    break;
                // Shaanxi uses 911 to 917 and 919; 918 adds nothing.
                case "911":
                    simName.add("陕西省");
                    simName.add("延安市");
                    break;
                case "912":
                    simName.add("陕西省");
                    simName.add("榆林市");
                    break;
                case "913":
                    simName.add("陕西省");
                    simName.add("渭南市");
                    break;
                case "914":
                    simName.add("陕西省");
                    simName.add("商洛市");
                    break;
                case "915":
                    simName.add("陕西省");
                    simName.add("安康市");
                    break;
                case "916":
                    simName.add("陕西省");
                    simName.add("汉中市");
                    break;
                case "917":
                    simName.add("陕西省");
                    simName.add("宝鸡市");
                    break;
                case "919":
                    simName.add("陕西省");
                    simName.add("铜川市");
                    break;
                // Gansu uses 930 to 934, 936 to 939, 941 and 943.
                case "930":
                    simName.add("甘肃省");
                    simName.add("临夏回族自治州");
                    break;
                case "931":
                    simName.add("甘肃省");
                    simName.add("兰州市");
                    break;
                case "932":
                    simName.add("甘肃省");
                    simName.add("定西市");
                    break;
                case "933":
                    simName.add("甘肃省");
                    simName.add("平凉市");
                    break;
                case "934":
                    simName.add("甘肃省");
                    simName.add("庆阳市");
                    break;
                case "936":
                    simName.add("甘肃省");
                    simName.add("张掖市");
                    break;
                case "937":
                    simName.add("甘肃省");
                    simName.add("酒泉市");
                    break;
                case "938":
                    simName.add("甘肃省");
                    simName.add("天水市");
                    break;
                case "939":
                    simName.add("甘肃省");
                    simName.add("陇南市");
                    break;
                case "941":
                    simName.add("甘肃省");
                    simName.add("甘南藏族自治州");
                    break;
                case "943":
                    simName.add("甘肃省");
                    simName.add("白银市");
                    break;
                // Ningxia is the complete run 951 to 955.
                case "951":
                    simName.add("宁夏省");
                    simName.add("银川市");
                    break;
                case "952":
                    simName.add("宁夏省");
                    simName.add("石嘴山市");
                    break;
                case "953":
                    simName.add("宁夏省");
                    simName.add("吴忠市");
                    break;
                case "954":
                    simName.add("宁夏省");
                    simName.add("固原市");
                    break;
                case "955":
                    simName.add("宁夏省");
                    simName.add("中卫市");
                    break;
                // Qinghai uses 970 to 977 and 979; 978 is absent.
                case "970":
                    simName.add("青海省");
                    simName.add("海北藏族自治州");
                    break;
                case "971":
                    simName.add("青海省");
                    simName.add("西宁市");
                    break;
                case "972":
                    simName.add("青海省");
                    simName.add("海东市");
                    break;
                case "973":
                    simName.add("青海省");
                    simName.add("黄南藏族自治州");
                    break;
                case "974":
                    simName.add("青海省");
                    simName.add("海南藏族自治州");
                    break;
                case "975":
                    simName.add("青海省");
                    simName.add("果洛藏族自治州");
                    break;
                case "976":
                    simName.add("青海省");
                    simName.add("玉树藏族自治州");
                    break;
                case "977":
                    simName.add("青海省");
                    simName.add("海西蒙古族藏族自治州");
                    break;
                // "979" repeats the exact label pair of "977", so two different windows produce
                // identical output, and the window cannot be recovered from the description.
                case "979":
                    simName.add("青海省");
                    simName.add("海西蒙古族藏族自治州");
                    break;
                // The second Xinjiang run lists 990, 991, 993, 994, 995, 998 and 999; 992, 996 and
                // 997 add no region label.
                case "990":
                    simName.add("新疆维吾尔自治区");
                    simName.add("克拉玛依市");
                    break;
                case "991":
                    simName.add("新疆维吾尔自治区");
                    simName.add("乌鲁木齐市");
                    break;
                case "993":
                    simName.add("新疆维吾尔自治区");
                    simName.add("石河子市");
                    break;
                case "994":
                    simName.add("新疆维吾尔自治区");
                    simName.add("昌吉回族自治州");
                    break;
                case "995":
                    simName.add("新疆维吾尔自治区");
                    simName.add("吐鲁番市");
                    break;
                case "998":
                    simName.add("新疆维吾尔自治区");
                    simName.add("喀什地区");
                    break;
                case "999":
                    simName.add("新疆维吾尔自治区");
                    simName.add("伊犁哈萨克自治州");
                    break;
                case "8862":
                    simName.add("台湾省");
                    simName.add("台北市");
                    break;
                case "8864":
                    simName.add("台湾省");
                    simName.add("台中市");
                    break;
                case "8867":
                    simName.add("台湾省");
                    simName.add("高雄市");
                    break;
                case "08868":
                    simName.add("台湾省");
                    simName.add("屏东县");
                    break;
            }

            // Uses the same token rule as the second family, indexes 6 and 7, appended after the
            // region lookup. For "89860319000260000000" the window "026" is unlisted, so the
            // output is only the carrier label and "2019".
            simName.add("20" + iccid.substring(6, 8));
        }

        // Parts are joined with single spaces; a null city is kept as "null"
        info = TextUtils.join(" ", simName);
        // Holds the joined list. An accepted prefix with an unmatched region window gives two
        // parts, a matched window gives three or four, and an unknown prefix leaves the list
        // empty, so the join returns "".
        return info;
    }
}
