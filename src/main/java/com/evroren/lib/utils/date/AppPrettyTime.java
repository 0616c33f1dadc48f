/*
 * A lazily created singleton wraps one PrettyTime formatter that renders a moment as relative
 * text, such as time ago or from now.
 */
package com.evroren.lib.utils.date;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * 根据时间差获取人性化的响应文字
 */

public class AppPrettyTime {

    private PrettyTime prettyTime;

    private static class Loader{
        static volatile AppPrettyTime INSTANCE = new AppPrettyTime();
    }

    private AppPrettyTime(){
        prettyTime = new PrettyTime();
    }

    public static AppPrettyTime getInstance(){
        return Loader.INSTANCE;
    }

    public String getPrettyTime(Date date){
        return prettyTime.format(date);
    }

    /**
     * This formats the moment countDownTimeMillis after currentTimeMillis; for example, 1000 plus
     * 60000 formats a time one minute after the base.
     */
    public String getPrettyTime(long currentTimeMillis, long countDownTimeMillis){
        return prettyTime.format(new Date(currentTimeMillis + countDownTimeMillis));

    }
}
