/*
 * Static helpers for string checks (blank, numeric, mobile), number and duration formatting, MD5
 * hex digests, session-cookie capture and server error handling. They also cover small view
 * setters for level icons and evaluation tags. ToastError turns server error codes into toasts, or
 * for an expired account it opens LoginActivity and exits the app. getCookie reuses splitStr and
 * stores the JSESSIONID pair through PreferenceUtil. The methods keep no state of their own.
 */
package com.fenvovan.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.activity.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class StringUtil {

    /**
     * 验证字符串是否为空
     *
     * @param str
     * @return
     */
    public static boolean isBlank(String str) {
        // Whitespace-only strings count as blank, so "  " gives true.
        return (str == null || "".equals(str.trim()));
    }

    /**
     * 判断是否为数字
     */
    public static boolean isNum(String str) {
        if (isBlank(str))
            return false;
        boolean rs = false;
        try {
            // Accepts unsigned digits with an optional fractional part: "12" and "12.5" match,
            // while "-3", ".5" and "12." do not.
            Pattern pattern = Pattern.compile("[0-9]+(\\.[0-9]+)?");
            Matcher isNum = pattern.matcher(str);
            if (isNum.matches()) {
                rs = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    public static boolean isInteger(String str) {
        if (isBlank(str))
            return false;
        boolean rs = false;
        try {
            // Unlike isNum, this accepts a sign ("-3" is true) but rejects decimals and values
            // outside the int range, such as "3000000000".
            Integer.parseInt(str);
            rs = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    public static boolean checknum(int num) {
        System.out.println(num % 1000);
        boolean sv = false;
        // True for multiples of 1000, including 0 and negatives; 2000 gives true and 2500 gives
        // false.
        if (num % 1000 == 0) {
            System.out.println("true");
            sv = true;
        } else {
            System.out.println("false");
        }
        return sv;
    }

    public static String getNum(double res, int point) {
        if (point < 0)
            point = 0;
        // Builds a format such as "%.2f" from point; a negative point is raised to 0, so
        // getNum(3.7, -1) formats with "%.0f".
        return String.format("%." + point + "f", res);
    }

    /**
     * 除去字符串内换行符等特殊字符
     *
     * @param str
     * @return
     */
    public static String getStringWithoutEnter(String str) {
        Pattern p;
        Matcher m;
        String dest = "";
        if (str != null) {
            // \s* matches every run of whitespace, and tabs and line breaks are whitespace, so all
            // whitespace is removed: "a b\nc" becomes "abc".
            p = Pattern.compile("\\s*|\t|\r|\n");
            m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 格式化数字，正数带+号
     *
     * @param number
     * @return
     */
    public static String parseNumber(double number) {
        // Always two decimals with at least one integer digit: 1.5 gives "+1.50", 0 gives "0.00"
        // with no sign, and -2 gives "-2.00".
        DecimalFormat df = new DecimalFormat("#0.00");
        if (number > 0) {
            return "+" + df.format(number);
        } else {
            return df.format(number);
        }
    }

    public static String parseNumber2(double number) {
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(number);
    }

    /**
     * double类型格式化
     *
     * @param number
     * @return
     */
    public static String parseNum(double number) {
        // Rounds to an integer; 2.6 gives "+3", and zero or negative values get no "+".
        DecimalFormat df = new DecimalFormat("#0");
        if (number > 0) {
            return "+" + df.format(number);
        } else {
            return df.format(number);
        }
    }

    /**
     * int类型格式化
     *
     * @param number
     * @return
     */
    public static String parseNum(int number) {
        DecimalFormat df = new DecimalFormat("#0");
        if (number > 0) {
            return "+" + df.format(number);
        } else {
            return df.format(number);
        }
    }

    /**
     * 分割字符串
     *
     * @param str     需要分割的字符串
     * @param cutting 分割符
     * @return
     */
    public static String[] splitStr(String str, String cutting) {
        // cutting is a regular expression, so characters such as "." or "|" must be escaped;
        // trailing empty pieces are dropped.
        return str.split(cutting);
    }

    public static String[] splitStr(String str) {
        return splitStr(str, ",");
    }

    /**
     * 验证手机号
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobile(final String mobiles) {
        // Matches exactly 11 digits whose first three are 130–139, 145 or 147, 15 followed by any
        // digit except 4, 170 or 176–178, or 180–189.
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[5,7])|(15[^4,\\D])|(17[0,6-8])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 格式化Cookie
     *
     * @param headers
     */
    public static void getCookie(Header[] headers) {
        if (headers != null && headers.length > 0) {
            int i = 0;
            for (i = 0; i < headers.length; i++) {
                // Only the first header whose name contains "Set-Cookie" is examined, because the
                // outer loop breaks after it.
                if (headers[i].getName().contains("Set-Cookie")) {
                    String cookie = headers[i].getValue().trim();
                    // Pieces after the first are not trimmed, so "a=1; JSESSIONID=x" stores "
                    // JSESSIONID=x" with its leading space.
                    String[] arr = StringUtil.splitStr(cookie, ";");
                    for (String str : arr) {
                        if (str.contains("JSESSIONID=")) {
                            PreferenceUtil.putCookie(str);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    public static String getPwd(String pwd) {

        String reStr = "";
        try {

            MessageDigest md5 = MessageDigest.getInstance("MD5");

            // Takes the MD5 digest of the UTF-8 bytes and renders each byte as two lowercase hex
            // digits, so the result is always 32 characters.
            byte[] bytes = md5.digest(pwd.getBytes("UTF-8"));

            StringBuffer strBuf = new StringBuffer();

            for (int i = 0; i < bytes.length; i++) {

                // Masking with 0xff treats the byte as unsigned, and single-digit values get a
                // leading "0"; for example, byte 0x0a becomes "0a" instead of "a".
                if (Integer.toHexString(0xff & bytes[i]).length() == 1) {

                    strBuf.append("0").append(
                            Integer.toHexString(0xff & bytes[i]));

                } else {

                    strBuf.append(Integer.toHexString(0xff & bytes[i]));

                }

            }
            reStr = strBuf.toString().toLowerCase();

            return reStr;

        } catch (NoSuchAlgorithmException e) {

            // On either exception the result is the empty string.
            return reStr;

        } catch (UnsupportedEncodingException e) {

            return reStr;

        }
    }

    /**
     * 错误 信息 处理
     *
     * @param code
     * @param context
     */
    public static void ToastError(String code, String msg, Context context) {

        // Only "E0000" is compared ignoring case; the other codes must match exactly.
        if ("E0000".equalsIgnoreCase(code)) {
            // 系统异常
            Toast.makeText(context, "系统异常，请稍后再试", Toast.LENGTH_SHORT).show();
        } else if ("E1000".equals(code)) {
            // 验证码错误
            Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
        } else if ("E1001".equals(code)) {
            // 用户名或密码错误
            Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_SHORT).show();
        } else if ("E1003".equals(code)) {
            // 内容非法
            Toast.makeText(context, "内容非法", Toast.LENGTH_SHORT).show();
        } else if ("E1004".equals(code)) {
            // 手机号已注册，可以直接登录
            Toast.makeText(context, "手机号已注册，可以直接登录", Toast.LENGTH_SHORT).show();

        } else if ("E1005".equals(code)) {
            // 用户尚未注册
            Toast.makeText(context, "用户尚未注册", Toast.LENGTH_SHORT).show();
        } else if ("E2000".equals(code)) {
            // 短信发送错误
            Toast.makeText(context, "短信发送错误", Toast.LENGTH_SHORT).show();
        } else if ("E3000".equals(code)) {
            // 服务通讯错误
            Toast.makeText(context, "服务通讯错误", Toast.LENGTH_SHORT).show();
        } else if ("E4000".equals(code)) {
            // 金币不足
            Toast.makeText(context, "金币不足", Toast.LENGTH_SHORT).show();
        } else if ("E1002".equals(code)) {
            // 账号过期，重新登录
            Intent intent = new Intent();
            intent.putExtra("msg", "账号过期，请重新登录");
            intent.setClass(context, LoginActivity.class);
            // NEW_TASK is needed because context may not be an Activity when the login screen is
            // started.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Exits the app through the application instance after starting login, leaving the new
            // login task.
            FenvoVanApplication.getInstance().exit();
        } else if (!"".equals(msg)) {
            // Any other code with a non-empty msg shows the code and message joined with no
            // separator.
            Toast.makeText(context, code + msg, Toast.LENGTH_SHORT).show();

        } else {
            // 未知错误
            Toast.makeText(context, code + "未知错误", Toast.LENGTH_SHORT).show();
        }

    }

    public static boolean isNull(EditText et) {
        String str = et.getText().toString().trim();
        // After trim, any text made only of whitespace counts as empty.
        if (str == null || str.length() <= 0) {
            return true;
        }
        return false;
    }

    public static String getLocalFilePath(String remoteUrl) {
        String fileLocalPath;
        if (remoteUrl.contains("/")) {
            fileLocalPath = PathUtil.getInstance().getImagePath().getAbsolutePath()
                    + "/" + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
        } else {
            fileLocalPath = PathUtil.getInstance().getImagePath().getAbsolutePath()
                    + "/" + remoteUrl;
        }
        return fileLocalPath;
    }

    public static String getBkKey(String usernmae) {
        return usernmae + "background";
    }

    public static String getLoaclBkKey(String usernmae) {
        return usernmae + "local";
    }

    public static void setLevel(ImageView iv, int level) {
        // Made visible first, so a view hidden earlier for level 0 reappears when reused for
        // another level.
        iv.setVisibility(View.VISIBLE);
        switch (level) {
            case 0:
                iv.setVisibility(View.INVISIBLE);
                break;
            case 1:
                iv.setImageResource(R.drawable.level_1_icon);
                break;
            case 2:
                iv.setImageResource(R.drawable.level_2_icon);
                break;
            case 3:
                iv.setImageResource(R.drawable.level_3_icon);
                break;
            case 4:
                iv.setImageResource(R.drawable.level_4_icon);
                break;
            case 5:
                iv.setImageResource(R.drawable.level_5_icon);
                break;
            case 6:
                iv.setImageResource(R.drawable.level_6_icon);
                break;
            case 7:
                iv.setImageResource(R.drawable.level_7_icon);
                break;
            case 8:
                iv.setImageResource(R.drawable.level_8_icon);
                break;
            case 9:
                iv.setImageResource(R.drawable.level_9_icon);
                break;
            // Any level other than 0–9, including negatives and values above 9, shows the level-10
            // icon.
            default:
                iv.setImageResource(R.drawable.level_10_icon);
                break;
        }
    }

    /**
     * 根据评论设置背景色是显示其内容
     */
    public static void setBackGroundByevaluation(TextView tv, String evaluation) {
        int resId = R.drawable.nelay_evaluation_unknow;
        if ("成熟稳重".equals(evaluation)) {
            resId = R.drawable.nelay_evaluation_boy01;
        } else if ("阳光风趣".equals(evaluation)) {
            resId = R.drawable.nelay_evaluation_boy02;
        } else if ("深沉浪漫".equals(evaluation)) {
            resId = R.drawable.nelay_evaluation_boy03;
        } else if ("俏皮可爱".equals(evaluation)) {
            resId = R.drawable.nelay_evaluation_girl01;
        } else if ("大方果敢".equals(evaluation)) {
            resId = R.drawable.nelay_evaluation_girl02;
        } else if ("温婉感性".equals(evaluation)) {
            resId = R.drawable.nelay_evaluation_girl03;
        } else {
            // Unknown or null evaluations are shown with a fixed fallback label and the unknown
            // background.
            evaluation = "不好说";
            resId = R.drawable.nelay_evaluation_unknow;
        }
        tv.setBackgroundResource(resId);
        tv.setText(evaluation);
    }
    /**
     * 是否超时
     */
    public static boolean isTimeOut(String time) {
        //String到long
        long start = Long.parseLong(time);
        // time must be epoch milliseconds as a decimal string; non-numeric text throws
        // NumberFormatException.
        long now = System.currentTimeMillis();
        long elapsed = now-start;
        // Timed out after more than 180,000 ms (three minutes); exactly three minutes is not yet a
        // timeout.
        if(elapsed>3*60*1000){
            return true;
        }else {
            return false;
        }

    }
    /**
     * Formats seconds as HH:MM:SS; for example, 3725 gives h=1, remainder 125, min=2, sec=5, so
     * "01:02:05", and 125 gives "00:02:05".
     */
    public static String SconvertH(int number) {
        StringBuilder sb = new StringBuilder();
        int h =0;
        int min =0;
        int sec =0;
        int temp = number % 3600;
        if (number >= 3600) {
            h = number / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    min = temp / 60;
                    if (temp % 60 != 0) {
                        sec = temp % 60;
                    }
                } else {
                    sec = temp;
                }
            }
        } else {
            min = number / 60;
            if (number % 60 != 0) {
                sec = number % 60;
            }
        }
        // Values below 10 are padded with a leading zero; hours of 100 or more print with all
        // their digits.
        sb.append((h < 10 ? "0" + h : h)).append(":");
        sb.append((min < 10 ? "0" + min : min)).append(":");
        sb.append((sec < 10 ? "0" + sec : sec));
        return sb.toString();
    }

}
