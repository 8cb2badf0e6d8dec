/*
 * Holds one process-wide SessionData with the app's settings, purchase flags, exam and game state,
 * and the values parsed from the bundled config.txt asset. getInstance hands out the single
 * object, and initData must run once with a Context before the rest is used, because the setters
 * that persist write through that stored Context. initData reads stored preferences, calls
 * loadConfigFile, and only then builds the purchase maps, since those maps depend on the database
 * file list and item ids that the config file supplies. Many fields are public and are changed
 * directly by other screens; others go through getters and setters, and only some of those setters
 * save to preferences.
 */
package adwords.fl.com.awords.Utils;

import adwords.fl.com.awords.Entity.ConfigEntity;
import adwords.fl.com.awords.Entity.MyAds;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.Entity.Topic;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class SessionData {

	/**
	 * Created on demand by loadConfigFile and filled from fixed line positions of config.txt; null
	 * until that method has run.
	 */
	public ConfigEntity configEntity;

	public String currentExamName;

	// save sound settings
	public boolean isSoundOn;


	// save notification settings
	public boolean isNotificationOn;


	private static SessionData instance;
	private Context context;

	// save question mode settings
	public int rbSelectedPosition;
	/**
	 * Chosen in initData from the stored exam name: names that pass examNameStartWithFlashcard get
	 * true and card mode, all others get false and multiple-choice mode.
	 */
	public boolean isLearningFlashcard;
	private boolean enableMultipleChoice;
	private boolean enableTrueFalse;
	/**
	 * initData always sets this to false and does not read it from preferences, even though its
	 * setter stores the value.
	 */
	private boolean startWithDefinition;
	private boolean instantFeedBack;

	// save free exam simulator time
	private int freeExamSimulatorTime;

	// first time to call set default config
	public boolean configSetFirstTime;

	/**
	 * Defaults to 20 when no value is stored.
	 */
	private int reminderTime;

	// purchase state per database file
	public HashMap<String, Boolean> hmIsPurchase;

	/**
	 * Keyed by the '|'-separated item ids in configEntity.IN_APP_PURCHASE_ITEM_ID, each mapped to
	 * its stored flag under "isPurchase.item.<id>".
	 */
	public HashMap<String, Boolean> hmIsItemPurchase = new HashMap<String, Boolean>();

	private boolean isZoomingImage = false;

	// matching game high score
	private int matchingGameHighestScore;

	/**
	 * examQuestionCount, examTime and examShowAnswers live only in memory: initData resets them to
	 * 15, 10 and false, and their setters do not save them.
	 */
	private int examQuestionCount;

	private int examTime;

	private boolean examShowAnswers;

	public int originTextSize;

	/**
	 * Holds one count per database file, in the same order as Config.DATABASE_FILES_ARRAY; null
	 * when nothing is stored or when the stored counts don't match the current number of files.
	 */
	private List<Long> listOfTopicQuestions;

	private String listOfTopicQuestionsStr;

	private boolean displayImageOnTest;

	private boolean showImage;

	private List<Topic> listOfTests;

	private List<Topic> listOfCards;

	public boolean isTakingShortcutSection;

	public int homefragmentIndex;

	public int soloCorrectAnswers;

	public int soloInCorrectAnswers;

	public int soloTotalQuestion;

	public int totalCards;

	public int totalPassedQuestions;

	public int totalQuestions;

	public String oldExamName;

	public int mainActivityfragmentIndex;

	public int videoAdsReward = 0;

	public ArrayList<Question> listQuestionsOfInMemory = new ArrayList<Question>();

	/**
	 * Replaced with a new empty list by each initData call.
	 */
	ArrayList<MyAds> listMyAds;
	public int myAdsCount;
	public boolean isDisplayingMyAds;
	public int myAdsCurrentIndex;
	public int myAdsFrequency;


	private SessionData() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * constructor is private, so no other instances exist.
	 */
	public static SessionData getInstance() {
		if (instance == null) {
			instance = new SessionData();
		}
		return instance;
	}

	/**
	 * Keeps the Context for the persisting setters, so it must be called before any of them.
	 */
	public void initData(Context context) {
		this.context = context;

		currentExamName = Utils.getInstance().readFromPreferences(context,
				Constant.PREF_CURRENT_EXAM_NAME);
		if (Utils.examNameStartWithFlashcard(currentExamName)) {
			isLearningFlashcard = true;
			rbSelectedPosition = Constant.TYPE_CARD;
		} else {
			isLearningFlashcard = false;
			rbSelectedPosition = Constant.TYPE_MC;
		}

		isSoundOn = Utils.getInstance().readFromPreferencesBoolean(context,
				Constant.PREF_IS_SOUND_ON, false);

		isNotificationOn = Utils.getInstance().readFromPreferencesBoolean(
				context, Constant.PREF_IS_NOTIFICATION_ON, true);
		enableMultipleChoice = Utils.getInstance().readFromPreferencesBoolean(
				context, Constant.PREF_ENABLE_MULTIPLE_CHOICE, true);
		enableTrueFalse = Utils.getInstance().readFromPreferencesBoolean(
				context, Constant.PREF_ENABLE_TRUE_FALSE, false);
		startWithDefinition = false;
		instantFeedBack = Utils.getInstance().readFromPreferencesBoolean(
				context, Constant.PREF_INSTANT_FEEDBACK, true);

		freeExamSimulatorTime = Utils.getInstance().readFromPreferencesInt(
				context, "pref_free_exam_simulator", 0);

		configSetFirstTime = Utils.getInstance().readFromPreferencesBoolean(
				context, Constant.PREF_CONFIG_SET_FIRSTTIME, true);

		reminderTime = Utils.getInstance().readFromPreferencesInt(context,
				Constant.PREF_REMINDER_TIME, 20);

		// Must come before the two loops below, because loadConfigFile sets
		// Config.DATABASE_FILES_ARRAY and IN_APP_PURCHASE_ITEM_ID, which those loops read.
		loadConfigFile(context);

		hmIsPurchase = new HashMap<String, Boolean>();
		for (int i = 0; i < Config.DATABASE_FILES_ARRAY.length; i++) {

			// Each database file name gets its own stored flag under the key "isPurchase.<name>",
			// and the flag defaults to false.
			hmIsPurchase.put(Config.DATABASE_FILES_ARRAY[i], Utils
					.getInstance().readFromPreferencesBoolean(context,
							String.format("isPurchase.%s",
									Config.DATABASE_FILES_ARRAY[i]), false));
		}

		// split takes a regex, so the '|' has to be escaped.
		String[] temp = SessionData
				.getInstance().configEntity.IN_APP_PURCHASE_ITEM_ID.split("\\|");

		for (int i = 0; i < temp.length; i++) {
			hmIsItemPurchase.put(temp[i], Utils
					.getInstance().readFromPreferencesBoolean(context,
							String.format("isPurchase.item.%s", temp[i]),
							false));
		}

		// Defaults to 300000 when no score has been stored.
		matchingGameHighestScore = Utils.getInstance()
				.readFromPreferencesInt(context,
						Constant.PREF_MATCHING_GAME_HIGH_SCORE, 300000);

		examQuestionCount = 15;
		examTime = 10;
		examShowAnswers = false;

		originTextSize = 16;

		listOfTopicQuestionsStr = Utils.getInstance().readFromPreferences(
				context, Constant.PREF_TOPIC_NUM_QUESTIONS);
		// The stored form is counts joined by '|'. For example, "12|x|30" yields [12, 30], because
		// tokens that don't parse are only logged. If there are three database files, that size of
		// 2 doesn't match and the list becomes null again.
		if (Utils.isEmptyString(listOfTopicQuestionsStr)) {
			listOfTopicQuestions = null;
		} else {
			StringTokenizer stringTokenizer = new StringTokenizer(
					listOfTopicQuestionsStr, "|");
			listOfTopicQuestions = new ArrayList<Long>();
			while (stringTokenizer.hasMoreTokens()) {
				String token = stringTokenizer.nextToken();
				try {
					long number = Long.parseLong(token);
					listOfTopicQuestions.add(number);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A mismatch happens when the config lists a different number of database files than
			// when the counts were saved, so the old counts are dropped and must be rebuilt.
			if (listOfTopicQuestions.size() != Config.DATABASE_FILES_ARRAY.length) {
				listOfTopicQuestions = null;
				Log.d("abc", "New topic add => reload number of questions");
			}

		}
		setShowImage(true);

		setZoomingImage(false);

		homefragmentIndex = 0;
		mainActivityfragmentIndex = 0;

		this.totalQuestions = 0;
		this.totalPassedQuestions = 0;
		this.totalCards = 0;

		this.soloCorrectAnswers = 0;
		this.soloInCorrectAnswers = 0;
		this.soloTotalQuestion = 0;

		isTakingShortcutSection = false;

		this.listMyAds = new ArrayList<MyAds>();
		isDisplayingMyAds = true;
		myAdsCount = 0;
		this.myAdsCurrentIndex = 0;
		this.myAdsFrequency = 1;
		this.videoAdsReward = 0;
	}

	// config.txt holds each value on a fixed line index
	public void loadConfigFile(Context context) {
		// Reuses an existing configEntity, so reloading overwrites its fields in place. Lines are
		// counted from 0: only odd positions 1 to 21 and position 24 are read, and all other lines
		// are skipped.
		if (configEntity == null)
			configEntity = new ConfigEntity();

		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(context
					.getAssets().open("config.txt")));
			String line = null;
			int count = 0;
			while ((line = bufferedReader.readLine()) != null) {
				if (count == 1) {
					configEntity.SELECT_TOPIC_HEADER = line;
				} else if (count == 3) {
					// Each name is trimmed, so "a.db | b.db" gives ["a.db", "b.db"]. The resulting
					// array replaces Config.DATABASE_FILES_ARRAY for the whole app.
					configEntity.DATABASE_FILES_ST = line;
					// split and trim the database file names
					String[] temp = SessionData
							.getInstance().configEntity.DATABASE_FILES_ST.split("\\|");
					for (int j = 0; j < temp.length; j++) {
						temp[j] = temp[j].trim();
					}
					Config.DATABASE_FILES_ARRAY = temp;
				} else if (count == 5) {
					configEntity.APP_NAME = line;
				} else if (count == 7) {
					try {

						// A non-numeric line falls back to 10.
						configEntity.TEST_NUMBER_ON_HOME = Integer
								.parseInt(line);
					} catch (Exception e) {
						configEntity.TEST_NUMBER_ON_HOME = 10;
					}

				}

				else if (count == 9) {

					// Values saved under "saveTime" and "saveQuestion" override the matching half
					// of the config line "<time>|<question>", and -1 means nothing is saved.
					int savedTime = Utils.getInstance().readFromPreferencesInt(
							context, "saveTime", -1);
					int savedQuestion = Utils.getInstance()
							.readFromPreferencesInt(context,
									"saveQuestion", -1);
					if (savedTime == -1 && savedQuestion == -1) {
						configEntity.GAME_CONFIG = line;
					} else {
						// For example, with the line "60|20", savedTime 30 and savedQuestion -1,
						// GAME_CONFIG becomes "30|20".
						configEntity.GAME_CONFIG = (savedTime == -1 ? line.split("\\|")[0] : savedTime) + "|"
								+ (savedQuestion == -1 ? line.split("\\|")[1] : savedQuestion);
					}
				} else if (count == 11) {

					configEntity.IN_APP_DESC_LIST = line;
				} else if (count == 13) {

					configEntity.IN_APP_PURCHASE_ITEM_ID = line;
				} else if (count == 15) {

					configEntity.RESTORE_PURCHASE_TEXT_BTN = line;
				} else if (count == 17) {

					configEntity.SETTING_ITEMS_LIST = line;
				} else if (count == 19) {

					configEntity.NOTIFICATION_TEXT = line;
				} else if (count == 21) {

					configEntity.DATABASE_FILES_DESC_LIST = line;
				} else if (count == 24) {

					try {
						// A non-numeric line falls back to 10 questions per set.
						configEntity.NUMBER_QUESTIONS_PER_SET = Integer
								.parseInt(line);
					} catch (Exception e) {
						configEntity.NUMBER_QUESTIONS_PER_SET = 10;
					}

				}
				count++;

			}
		} catch (IOException e) {
			// On a read error, the fields set from earlier lines are kept and the later ones keep
			// their previous values.
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public boolean isEnableMultipleChoice() {
		return enableMultipleChoice;
	}

	/**
	 * This setter and the persisting ones below update the field and also save it, using the
	 * Context stored by initData.
	 */
	public void setEnableMultipleChoice(boolean enableMultipleChoice) {
		this.enableMultipleChoice = enableMultipleChoice;
		Utils.getInstance().saveToPreferences(context, Constant.PREF_ENABLE_MULTIPLE_CHOICE,
				enableMultipleChoice);

	}

	public boolean isEnableTrueFalse() {
		return enableTrueFalse;
	}

	public void setEnableTrueFalse(boolean enableTrueFalse) {
		this.enableTrueFalse = enableTrueFalse;
		Utils.getInstance().saveToPreferences(context, Constant.PREF_ENABLE_TRUE_FALSE,
				enableTrueFalse);

	}

	public boolean isStartWithDefinition() {
		return startWithDefinition;
	}

	public void setStartWithDefinition(boolean startWithDefinition) {
		this.startWithDefinition = startWithDefinition;
		Utils.getInstance().saveToPreferences(context, Constant.PREF_START_WITH_DEFINITION,
				startWithDefinition);

	}

	public boolean isInstantFeedBack() {
		return instantFeedBack;
	}

	public void setInstantFeedBack(boolean instantFeedBack) {
		this.instantFeedBack = instantFeedBack;
		Utils.getInstance().saveToPreferences(context, Constant.PREF_INSTANT_FEEDBACK,
				instantFeedBack);
	}

	public int getReminderTime() {
		return reminderTime;
	}

	public void setReminderTime(int reminderTime) {
		this.reminderTime = reminderTime;
		Utils.getInstance().saveToPreferences(context, Constant.PREF_REMINDER_TIME,
				reminderTime);

	}

	public int getMatchingGameHighestScore() {
		return matchingGameHighestScore;
	}

	public void setMatchingGameHighestScore(int matchingGameHighestScore) {
		this.matchingGameHighestScore = matchingGameHighestScore;
		Utils.getInstance().saveToPreferences(context,
				Constant.PREF_MATCHING_GAME_HIGH_SCORE,
				matchingGameHighestScore);
	}

	public int getExamQuestionCount() {
		return examQuestionCount;
	}

	/**
	 * This setter and the exam, image and topic-list setters below change memory only; initData
	 * resets or reloads these values.
	 */
	public void setExamQuestionCount(int examQuestionCount) {
		this.examQuestionCount = examQuestionCount;
	}

	public int getExamTime() {
		return examTime;
	}

	public void setExamTime(int examTime) {
		this.examTime = examTime;
	}

	public boolean isExamShowAnswers() {
		return examShowAnswers;
	}

	public void setExamShowAnswers(boolean examShowAnswers) {
		this.examShowAnswers = examShowAnswers;
	}

	public int getFreeExamSimulatorTime() {
		return freeExamSimulatorTime;
	}

	public void setFreeExamSimulatorTime(int freeExamSimulatorTime) {
		this.freeExamSimulatorTime = freeExamSimulatorTime;
		Utils.getInstance().saveToPreferences(context,
				"pref_free_exam_simulator", freeExamSimulatorTime);
	}

	public List<Long> getListOfTopicQuestions() {
		return listOfTopicQuestions;
	}

	/**
	 * Saves the counts as a '|'-joined string, which initData parses back. For example, [12, 30]
	 * builds "12|30|", and the trailing '|' is then removed.
	 */
	public void setListOfTopicQuestions(List<Long> listOfTopicQuestions) {
		this.listOfTopicQuestions = listOfTopicQuestions;

		StringBuilder stringBuilder = new StringBuilder();
		for (Long number : listOfTopicQuestions) {
			stringBuilder.append(number + "|");
		}
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);

		Utils.getInstance().saveToPreferences(context,
				Constant.PREF_TOPIC_NUM_QUESTIONS,
				stringBuilder.toString());
	}

	public boolean isDisplayImageOnTest() {
		return displayImageOnTest;
	}

	public void setDisplayImageOnTest(boolean displayImageOnTest) {
		this.displayImageOnTest = displayImageOnTest;
	}

	public boolean isShowImage() {
		return showImage;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
	}

	public boolean isZoomingImage() {
		return isZoomingImage;
	}

	public void setZoomingImage(boolean isZoomingImage) {
		this.isZoomingImage = isZoomingImage;
	}

	public List<Topic> getListOfTests() {
		return listOfTests;
	}

	public void setListOfTests(List<Topic> listOfTests) {
		this.listOfTests = listOfTests;
	}

	public List<Topic> getListOfCards() {
		return listOfCards;
	}

	public void setListOfCards(List<Topic> listOfCards) {
		this.listOfCards = listOfCards;
	}

}
