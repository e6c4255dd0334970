/*
 * Reads the LDAP and database connection settings from ../config/ldapdb.properties and returns
 * them in a new Hashtable under fixed short keys. getInstance lazily creates one shared FileUtil.
 * getInitHashtable opens the file as a stream through ClassLoaderUtil, loads it into Properties
 * and hands that to CreateConnectHashtable, which copies seven properties across. A failure while
 * reading prints the stack trace and yields null instead of a table.
 */
package com.sylarix.ldap.util;

import com.sylarix.ldap.log.SylarixLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;

public class FileUtil {
  private static final Logger logger=SylarixLog.log;//用于登记程序
  
  private PrintWriter pw;//声明PrintWriter类
  
  /**
   * Not filled any more: each call to getInitHashtable builds and returns its own table, so two
   * callers never share one.
   */
  private static Hashtable hashtable;//声明Hashtable类
  /**
   * Created on the first getInstance call and returned by every later one.
   */
  private static FileUtil fileUtil;//声明FileUtil类

  //初始化文件工具类
  public static FileUtil getInstance() {
	  if(fileUtil==null){
			  fileUtil = new FileUtil();//初始化实例
	  }
	  return fileUtil;
  }

  /**
   * 获得初始化信息的Hashtable
   * 将Properties文件中的信息放入Hashtable
   * 返回Hashtable
   */
  public Hashtable getInitHashtable() {
  	pw = new PrintWriter(System.err, true);//实例化PrintWriter类
	String path = null;
    InputStream is = null;
   Properties dbProps = null;//声明Proerties类
    try {
        path="../config/ldapdb.properties";

		is = ClassLoaderUtil.getStream(path);
		
		logger.debug("---ldapdb.properties InputStream"+is);

        //实例化Properties类
        dbProps = new Properties();
         //读取标识文档
        dbProps.load(is);
        is.close();

      } catch (Exception e) {
         e.printStackTrace();
         // Callers get null instead of a table, so they must check for it before calling get.
         return null;
       }

      return CreateConnectHashtable(dbProps);//将文件中的信息放入Hashtable
  }


  /**
   * 将Properties文件中的信息放入Hashtable
   */
  private Hashtable CreateConnectHashtable(Properties props) {//形参,Properties文件
  	//实例化Hashtable
  	Hashtable hashtable = new Hashtable();
    //从Properties文件中获取标示信息
    hashtable.put("dbUrl", props.getProperty("security.url"));
    // Hashtable rejects null values, so if any of these seven properties is missing from the file,
    // put throws NullPointerException out of getInitHashtable, outside its catch block.
    hashtable.put("dbUser", props.getProperty("security.user"));
    hashtable.put("dbPassword", props.getProperty("security.password"));

    hashtable.put("ldapUrl", props.getProperty("ldapUrl"));
    hashtable.put("ldapUser", props.getProperty("ldapUser"));
    hashtable.put("ldapPassword", props.getProperty("ldapPassword"));
    hashtable.put("ldapLastModifyTime", props.getProperty("ldapLastModifyTime"));

    return hashtable;//返回表示文件信息
  }

  //输出表示文件中的信息（String）
  public static void main(String[] args) throws MalformedURLException, IOException {//参数
	  Hashtable ha = FileUtil.getInstance().getInitHashtable();
	  System.out.println("dbUrl:"+ha.get("dbUrl"));
  }
}
