/*
 * Sets two display switches, both "off" by default, from tag.showStars and tag.showTitle in
 * jdbc.properties on the classpath, read once when the class loads. A missing file, a missing key
 * or a read error leaves the default in place.
 */
package com.almevel.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * <p>Description： 用于控制标签中的标题、星号的显示与隐藏 </p>
 * @Package com.almevel.common.util
 */
public class TagStyleControl {
    public static String showStars = "off";
    public static String showTitle = "off";
    static{
        Properties properties = new Properties();
        InputStream in = TagStyleControl.class.getClassLoader().getResourceAsStream("jdbc.properties");

    	try {
            if (in != null) {
                properties.load(in);
            }

            if(properties.getProperty("tag.showStars") != null){
            	showStars = properties.getProperty("tag.showStars");
            }
            if(properties.getProperty("tag.showTitle") != null){
            	showTitle = properties.getProperty("tag.showTitle");
            }
        } catch (IOException e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
