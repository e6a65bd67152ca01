package com.borland.enterprise.license;

import com.borland.enterprise.license.util.Util;

/**
 * License product ids, feature ids and parameter ids.
 */
public interface LicenseConstants{
   static public final int PROD_ID_BES = 5006;
   static public final int PROD_ID_JANEVA = 5500;

   // This parameter can be set as unlimited for features above
   static public final long UNLIMITED_PARAM = -1;

   static public final int FEATURE_JAVAFRONTEND = 0;
   static public final int FEATURE_IDLFRONTEND = 1;
   static public final int FEATURE_ALL_HOST_COMMUNICATION = 2;
   static public final int FEATURE_JANEVA_RUN = 3;
   static public final int FEATURE_CAN_RUN_NONBES = 4;
   static public final int FEATURE_VS_INTEGRATION = 5;
   static public final int FEATURE_CB_INTEGRATION = 6;
   static public final int FEATURE_JAVABACKEND = 7;
   static public final int FEATURE_CPPBACKEND = 8;
   static public final int FEATURE_CSBACKEND = 9;
   static public final int FEATURE_IDLBACKEND = 10;
   static public final int FEATURE_PASCALBACKEND = 11;
   static public final int FEATURE_INTERFACE_REPOSITORY = 12;
   static public final int FEATURE_REQUEST_AGENT = 13;
   static public final int FEATURE_NOTIFICATION_SVC = 14;
   static public final int FEATURE_SCU_LOCAL_HUB = 15;
   static public final int FEATURE_SCU_MASTER_HUB = 16;
   static public final int FEATURE_SCU_SLAVE_AGENT = 17;
   static public final int FEATURE_EJB_CONTAINER = 18;
   static public final int FEATURE_WEB_CONTAINER = 19;
   static public final int FEATURE_VISICONNECT = 20 ;
   static public final int FEATURE_NAMING_SVC = 21;
   static public final int FEATURE_SESSION_SVC = 22;
   static public final int FEATURE_TRANSACTION_JTS = 23;
   static public final int FEATURE_TRANSACTION_OTS = 24;
   static public final int FEATURE_JDATASTORE = 25;
   static public final int FEATURE_APACHE = 26;
   static public final int FEATURE_JMS_SONIC = 27;
   static public final int FEATURE_JMS_FIORANO = 28;
   static public final int FEATURE_JMS_TIBCO = 29;
   static public final int FEATURE_VBJ_ORB_SERVER = 30;
   static public final int FEATURE_VBJ_ORB_CLIENT = 31;
   static public final int FEATURE_GATEKEEPER = 32;
   static public final int FEATURE_STANDALONE_NAMING_SVC  = 33;
   static public final int FEATURE_OAD  = 34;
   static public final int FEATURE_EVENT_SVC  = 35;
   static public final int FEATURE_VISISECURE  = 36;
   static public final int PARAM_HTTP_REQUESTS_ALLOWED  = 37;
   static public final int PARAM_PARTITIONS_ALLOWED  = 38;
   static public final int PARAM_APACHE_WEBCONTAINER_CONNECTIONS  = 39;
   static public final int PARAM_MAX_CPUS  = 40;
   static public final int PARAM_TRIAL  = 41;
   static public final int PARAM_DEVELOPMENT_PERIOD  = 42;
   static public final int FEATURE_VBC_ORB_SERVER =  43;
   static public final int FEATURE_VBC_ORB_CLIENT =  44;
   static public final int FEATURE_RESTRICTED_MOS_ALLOWED =  45;
   static public final int FEATURE_APACHE_IIS_CLUSTERING =  46;
   static public final int FEATURE_JMS_TIBCO_ASE =  47;
   static public final int FEATURE_VISITIME =  48;
   static public final int FEATURE_VISITELCOLOG =  49;
   static public final int FEATURE_SONIC_PRODUCTION =  50;

   static public final int FEATURE_END =  51; // ONE MORE THAN LAST FEATURE

   static public final String FEATURE_DESCRIPTIONS[] =
   {  // array must contain as many items as FEATURE_END
      Util.getMessage("BES_FEATURE_JAVAFRONTEND"),
      Util.getMessage("BES_FEATURE_IDLFRONTEND"),
      Util.getMessage("BES_FEATURE_ALL_HOST_COMMUNICATION"),
      Util.getMessage("BES_FEATURE_JANEVA_RUN"),
      Util.getMessage("BES_FEATURE_CAN_RUN_NONBES"),
      Util.getMessage("BES_FEATURE_VS_INTEGRATION"),
      Util.getMessage("BES_FEATURE_CB_INTEGRATION"),
      Util.getMessage("BES_FEATURE_JAVABACKEND"),
      Util.getMessage("BES_FEATURE_CPPBACKEND"),
      Util.getMessage("BES_FEATURE_CSBACKEND"),
      Util.getMessage("BES_FEATURE_IDLBACKEND"),
      Util.getMessage("BES_FEATURE_PASCALBACKEND"),
      Util.getMessage("BES_FEATURE_INTERFACE_REPOSITORY"),
      Util.getMessage("BES_FEATURE_REQUEST_AGENT"),
      Util.getMessage("BES_FEATURE_NOTIFICATION_SVC"),
      Util.getMessage("BES_FEATURE_SCU_LOCAL_HUB"),
      Util.getMessage("BES_FEATURE_SCU_MASTER_HUB"),
      Util.getMessage("BES_FEATURE_SCU_SLAVE_AGENT"),
      Util.getMessage("BES_FEATURE_EJB_CONTAINER"),
      Util.getMessage("BES_FEATURE_WEB_CONTAINER"),
      Util.getMessage("BES_FEATURE_VISICONNECT"),
      Util.getMessage("BES_FEATURE_NAMING_SVC"),
      Util.getMessage("BES_FEATURE_SESSION_SVC"),
      Util.getMessage("BES_FEATURE_TRANSACTION_JTS"),
      Util.getMessage("BES_FEATURE_TRANSACTION_OTS"),
      Util.getMessage("BES_FEATURE_JDATASTORE"),
      Util.getMessage("BES_FEATURE_APACHE"),
      Util.getMessage("BES_FEATURE_JMS_SONIC"),
      Util.getMessage("BES_FEATURE_JMS_FIORANO"),
      Util.getMessage("BES_FEATURE_JMS_TIBCO"),
      Util.getMessage("BES_FEATURE_VBJ_ORB_SERVER"),
      Util.getMessage("BES_FEATURE_VBJ_ORB_CLIENT"),
      Util.getMessage("BES_FEATURE_GATEKEEPER"),
      Util.getMessage("BES_FEATURE_STANDALONE_NAMING_SVC"),
      Util.getMessage("BES_FEATURE_OAD"),
      Util.getMessage("BES_FEATURE_EVENT_SVC"),
      Util.getMessage("BES_FEATURE_VISISECURE"),
      Util.getMessage("BES_PARAM_HTTP_REQUESTS_ALLOWED"),
      Util.getMessage("BES_PARAM_PARTITIONS_ALLOWED"),
      Util.getMessage("BES_PARAM_APACHE_WEBCONTAINER_CONNECTIONS"),
      Util.getMessage("BES_PARAM_MAX_CPUS"),
      Util.getMessage("BES_PARAM_TRIAL"),
      Util.getMessage("BES_PARAM_DEVELOPMENT_PERIOD"),
      Util.getMessage("BES_FEATURE_VBC_ORB_SERVER"),
      Util.getMessage("BES_FEATURE_VBC_ORB_CLIENT"),
      Util.getMessage("BES_RESTRICTED_MOS_ALLOWED"),
      Util.getMessage("BES_FEATURE_APACHE_IIS_CLUSTERING"),
      Util.getMessage("BES_FEATURE_JMS_TIBCO_ASE"),
      Util.getMessage("BES_FEATURE_VISITIME"),
      Util.getMessage("BES_FEATURE_VISITELCOLOG"),
      Util.getMessage("BES_FEATURE_SONIC_PRODUCTION"),
   };
}
