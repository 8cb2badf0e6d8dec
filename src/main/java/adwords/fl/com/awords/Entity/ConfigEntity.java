package adwords.fl.com.awords.Entity;

/** this entity holds the app configuration values
 * this class does not have any function
 *
 */
public class ConfigEntity  {
    public int TEST_NUMBER_ON_HOME;
    public int NUMBER_QUESTIONS_PER_SET;
    public String APP_NAME;
    public String IN_APP_PURCHASE_ITEM_ID;
    public String RESTORE_PURCHASE_TEXT_BTN;
    public String NOTIFICATION_TEXT;
    public String SELECT_TOPIC_HEADER;
    public String GAME_CONFIG;
    public String IN_APP_DESC_LIST;
    public String DATABASE_FILES_DESC_LIST;
    public String DATABASE_FILES_ST;
    public String SETTING_ITEMS_LIST;
}
