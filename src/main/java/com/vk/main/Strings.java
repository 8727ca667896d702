/*
 * Translates English interface text by looking up the exact text in a Hashtable filled for the
 * current language, and supplies the help and privacy pages as JSON text. The language index
 * starts at -1; setLanguage checks a new index against languageCodes and rebuilds the table. Only
 * index 0 puts entries in the table, so for index 1, or before any language is set, translate
 * returns its argument unchanged. translate loads the table on first use if setLanguage has not
 * done so. getHelpPages and getPrivacyText choose their text from the same index without using the
 * table.
 */
package com.vk.main;

import java.util.Hashtable;

import unnamed.Log;

/**
 * All members are static, so one language setting and one table serve the whole application.
 */
public final class Strings {

	/**
	 * Maps English text to its translation for the current language. It is null until the first
	 * setLanguage or translate call, and each reload replaces it rather than merging into it.
	 */
	private static Hashtable strings = null;	
	/**
	 * Position is the language index, 0 for Russian and 1 for English; only its length is read
	 * here, as the upper bound checked in setLanguage.
	 */
	private static String[] languageCodes = new String[] { "RU", "EN" };
	/**
	 * -1 means no language has been chosen yet; setLanguage can never return it to -1 because it
	 * rejects negative values.
	 */
	private static int language = -1;

	
	/**
	 * Returns -1 until a valid language has been set.
	 */
	public static int getLanguage() {
		return language;
	}
	
	/**
	 * Switches to index lang and rebuilds the table. A call with the current index, or with an
	 * index outside 0..1, changes nothing and skips the reload.
	 */
	public static void setLanguage(int lang) {
		if (Strings.language == lang) return;
		// languageCodes.length bounds the accepted index, so a new code widens the range, while
		// loadStrings fills entries only for index 0.
		if (lang < 0 || lang >= languageCodes.length) return;
		// The index is stored before loadStrings runs because loadStrings reads it to choose which
		// entries to add.
		Strings.language = lang;
		// The table must be rebuilt here because translate only loads it while it is still null;
		// without this call the previous language's entries would stay in effect.
		loadStrings();
	}
	
	/**
	 * Builds a fresh table for the current index. For any index other than 0 the table stays
	 * empty, which makes translate return English keys unchanged.
	 */
	private static void loadStrings() {
		try {
			// The new table is assigned before it is filled, so if a put throws, translate sees a
			// partly filled table and returns the keys themselves for the missing entries.
			strings = new Hashtable();
			
			// Russian entries. Keys must match the caller's English text exactly, including case,
			// spaces and punctuation, because Hashtable compares keys with String.equals; for
			// example 'OK' would not find the 'Ok' entry.
			if (language == 0) {
				strings.put("Phone or email", "Телефон или e-mail");
				strings.put("Users", "Пользователи");
				strings.put("Send a Message", "Отправить сообщение");
				strings.put("Title", "Заголовок");
				strings.put("Previous Page", "Предыдущая страница");
				strings.put("My Posts", "Мои записи");
				strings.put("Captcha code", "Код на картинке");
				// Short keys such as 'sec', 'type' and 'of' translate single words, not whole
				// phrases, and are matched only when passed alone.
				strings.put("sec", "сек");
				strings.put("Press any key to start", "Нажмите любую клавишу, чтоб начать");
				strings.put("No Tags", "Нет отметок");
				strings.put("All Audio Files", "Все аудиозаписи");
				strings.put("Video file has been added", "Видеозапись добавлена");
				strings.put("Subscriptions", "Подписки");
				strings.put("Undo", "Восстановить");
				strings.put("Remove from Friends", "Удалить из друзей");
				strings.put("Unknown responce code", "Неизвестный код ответа");
				strings.put("Unread", "Непрочитанные");
				strings.put("Incorrect email/password combination", "Неправильный e-mail или пароль");
				strings.put("Check for updates", "Проверить обновления");
				strings.put("Only my friends", "Только друзья");
				strings.put("Messages History", "История переписки");
				strings.put("Videos Of", "Видеозаписи с");
				strings.put("New Post", "Новая запись");
				strings.put("New photos count", "Новых фотографий");
				strings.put("Press Ok key", "Нажмите клавишу 'Ок'");
				strings.put("Menu", "Меню");
				strings.put("Inbox", "Полученные");
				strings.put("Please enter note text", "Пожалуйста введите текст заметки");
				strings.put("English", "Английский");
				strings.put("Press Left key", "Нажмите клавишу 'Влево'");
				strings.put("Who can leave comments on this note?", "Кто может комментировать эту заметку?");
				strings.put("Homepage", "Домашняя страница");
				strings.put("Send SMS", "Отправить SMS");
				strings.put("New photo tags count", "Новых отметок на фото");
				strings.put("Upload", "Загрузить");
				strings.put("File(s) download error", "Ошибка загрузки файла(ов)");
				strings.put("Video Comments", "Комментарии к видео");
				strings.put("Large components", "Увеличить компоненты");
				strings.put("Attachment", "Вложения");
				strings.put("Press Star key", "Нажмите клавишу '*'");
				strings.put("Friend Lists", "Списки друзей");
				strings.put("Please select an album", "Пожалуйста выберите альбом");
				strings.put("Call", "Позвонить");
				strings.put("Followers", "Подписчики");
				strings.put("No Photos", "Нет фотографий");
				strings.put("File(s) uploaded successfully", "Файл(ы) успешно загружен(ы)");
				// Keys may contain newline characters; the text passed to translate needs the same
				// newline in the same place to match.
				strings.put("Session Expired.\nTry to reconnect?", "Сессия истекла.\nПопробовать подключиться заново?");
				strings.put("Comments", "Комментарии");
				strings.put("Video", "Видеозапись");
				strings.put("People Who Liked This", "Люди, которым это понравилось");
				strings.put("Help", "Помощь");
				strings.put("New Friends", "Новые друзья");
				strings.put("Group Posts", "Записи от имени группы");
				strings.put("User has been removed from Friend List", "Пользователь был удален из списка друзей");
				strings.put("Videos Of Me", "Видеозаписи со мной");
				// A key that differs from another only in capitalisation is a separate entry; 'Key
				// Mapping' matches only this exact spelling.
				strings.put("Key Mapping", "Кей мэппинг");
				strings.put("User Interface", "Интерфейс");
				strings.put("Press Right Softkey", "Нажмите 'Правую софт клавишу'");
				strings.put("Russian", "Русский");
				strings.put("Press Up key", "Нажмите клавишу 'Вверх'");
				strings.put("type", "тип");
				strings.put("You have the latest version", "У вас последняя версия");
				strings.put("More Info", "Подробнее");
				strings.put("Who can view this photo album?", "Кто может просматривать этот альбом?");
				strings.put("Yes", "Да");
				strings.put("Top", "Топ");
				strings.put("All Friends", "Все друзья");
				strings.put("DELETED", "УДАЛЕНО");
				strings.put("Messages", "Сообщения");
				strings.put("Unfollow", "Отписаться от обновлений");
				strings.put("Select Album", "Выбрать альбом");
				strings.put("Please select a file", "Пожалуйста выберите файл");
				strings.put("photos", "фото");
				strings.put("No Users", "Нет пользователей");
				strings.put("Audio file has been added", "Аудиозапись добавлена");
				strings.put("Please select user", "Пожалуйста выберите пользователя");
				strings.put("New Message", "Новое сообщение");
				strings.put("Posts", "Записи");
				strings.put("My Notes", "Мои заметки");
				strings.put("Show animation", "Показывать анимацию");
				strings.put("Not Enough Disk Space", "Недостаточно места на диске");
				strings.put("Outbox", "Отправленные");
				strings.put("Keep alive", "Поддерживать подключение");
				strings.put("Logout", "Выход");
				strings.put("Main Menu", "Главное меню");
				strings.put("Next Page", "Следующая страница");
				strings.put("Bitmap font small", "Битмап малый");
				strings.put("Add to My Videos", "Добавить в Мои видеозаписи");
				strings.put("Connection error", "Ошибка соединения");
				strings.put("Audio", "Аудиозапись");
				strings.put("Language", "Язык");
				strings.put("Ok", "Ок");
				strings.put("Groups", "Группы");
				strings.put("Music", "Музыка");
				strings.put("Your post has been sent", "Ваша запись добавлена");
				strings.put("Sent from Vklient", "Отправлено из Вклиента");
				strings.put("Network", "Сеть");
				strings.put("Tagged on Photo", "Отмечены на фото");
				strings.put("College/University", "Вуз");
				strings.put("City", "Город");
				// The key uses a backquote, not an apostrophe, so the same words written with an
				// apostrophe would not match.
				strings.put("I don`t like", "Мне не нравится");
				strings.put("Add Document", "Добавить документ");
				strings.put("Help Contents", "Содержание справки");
				// Lower-case 'online' and 'offline' are their own keys, separate from capitalised
				// labels such as 'Friends Online'.
				strings.put("online", "онлайн");
				strings.put("System font medium", "Системный средний");
				strings.put("Forward Messages", "Пересланные сообщения");
				strings.put("System font small", "Системный малый");
				strings.put("Photo Upload", "Загрузка фото");
				strings.put("New Photo Tags", "Новые отметки на фото");
				strings.put("version", "версия");
				strings.put("Home phone", "Дом. телефон");
				strings.put("Select File", "Выберите файл");
				strings.put("Operation prohibited by privacy settings", "Операция запрещена настройками приватности");
				strings.put("Add Photos", "Добавить фото");
				strings.put("Request Rejected", "Заявка отклонена");
				strings.put("No", "Нет");
				strings.put("Login", "Войти");
				strings.put("Send", "Отправить");
				strings.put("Note Comments", "Комментарии к заметке");
				strings.put("Photos Of", "Фотографии с");
				strings.put("Reload", "Обновить");
				strings.put("Chat", "Чат");
				strings.put("Please enter note title", "Пожалуйста введите заголовок заметки");
				strings.put("Album", "Альбом");
				strings.put("Delete", "Удалить");
				strings.put("Close", "Закрыть");
				strings.put("Press Right key", "Нажмите клавишу 'Вправо'");
				strings.put("Dialogs", "Диалоги");
				strings.put("Add to My Music", "Добавить в Мои Аудиозаписи");
				strings.put("Post Comments", "Комментарии к записи");
				strings.put("Your note has been published", "Ваша заметка опубликована");
				strings.put("All users", "Все пользователи");
				strings.put("Wall", "Стена");
				strings.put("Font", "Шрифт");
				strings.put("Files Not Available", "Файлы недоступны");
				strings.put("Press Left Softkey", "Нажмите 'Левую софт клавишу'");
				strings.put("View All Videos", "Все видеозаписи");
				strings.put("Document", "Документ");
				strings.put("Close App", "Закрыть приложение");
				strings.put("quality", "качество");
				strings.put("Wiki Pages", "Вики страницы");
				strings.put("Request Approved", "Заявка принята");
				strings.put("Are you sure you want to remove this document?", "Вы уверены, что хотите удалить документ?");
				strings.put("Read file system exception", "Ошибка чтения файловой системы");
				strings.put("Your Status", "Ваш статус");
				strings.put("Press Down key", "Нажмите клавишу 'Вниз'");
				strings.put("Bitmap font medium", "Битмап средний");
				strings.put("Videos", "Видеозаписи");
				strings.put("Sound effects", "Звуковые эффекты");
				strings.put("Add Comment", "Добавить комментарий");
				strings.put("Enter captcha code", "Введите код на картинке");
				strings.put("System font large", "Системный большой");
				strings.put("Notes", "Заметки");
				strings.put("Posted from Vklient", "Опубликовано с помощью Вклиент");
				strings.put("Completed", "Завершено");
				strings.put("Add to Friends", "Добавить в друзья");
				strings.put("News", "Новости");
				strings.put("No Data", "Нет данных");
				strings.put("Select", "Выбрать");
				strings.put("Tagged List", "Список отметок");
				strings.put("Your comment has been added", "Ваш комментарий добавлен");
				strings.put("Are you sure you want to delete this album?",
						"Вы действительно хотите удалить этот альбом?");
				strings.put("New Note", "Новая заметка");
				strings.put("Search", "Поиск");
				strings.put("E-mail", "E-mail");
				strings.put("Birthday", "День рождения");
				strings.put("No Documents", "Нет документов");
				strings.put("About", "О программе");
				strings.put("Press Hash key", "Нажмите клавишу '#'");
				strings.put("Back", "Назад");
				strings.put("Request redirected too many times", "Запрос перенаправлен слишком много раз");
				strings.put("New Status", "Новый статус");
				strings.put("Session Expired", "Сессия истекла");
				strings.put("Open", "Открыть");
				strings.put("Read file system security exception", "Ошибка доступа при чтении файловой системы");
				strings.put("Create an Album", "Создать альбом");
				strings.put("Change Account", "Изменить аккаунт");
				strings.put("File was saved", "Файл сохранен");
				strings.put("Friend Requests", "Заявки в друзья");
				strings.put("No Comments", "Нет комментариев");
				strings.put("No Messages", "Нет сообщений");
				strings.put("Please select language", "Пожалуйста выберите язык");
				strings.put("Send Message", "Отправить сообщение");
				strings.put("Are you sure you want to delete this note?", "Вы действительно хотите удалить эту заметку?");
				strings.put("Friends", "Друзья");
				strings.put("Your Comment", "Ваш комментарий");
				strings.put("Photos Of Me", "Фотографии со мной");
				strings.put("Your message has been sent", "Ваше сообщение отправлено");
				strings.put("Tagged on Video", "Отмечены на видеозаписи");
				strings.put("Please enter message text", "Пожалуйста введите текст сообщения");
				strings.put("File(s) upload error", "Ошибка загрузки файла(ов)");
				strings.put("Photo Comments", "Комментарии к фото");
				strings.put("File", "Файл");
				strings.put("My friends and friends of friends", "Друзья и друзья друзей");
				strings.put("All Posts", "Все записи");
				strings.put("Your comment is too short", "Ваш комментарий слишком короткий");
				strings.put("Keep alive delay", "Таймаут пинга");
				strings.put("Note", "Заметка");
				strings.put("Friends Online", "Друзья в сети");
				strings.put("of", "из");
				strings.put("No Wiki Pages", "Нет Wiki страниц");
				strings.put("New Photos", "Новые фотографии");
				strings.put("Edit Note", "Редактировать заметку");
				strings.put("Edit", "Редактировать");
				strings.put("Document Upload", "Загрузка документа");
				strings.put("Text", "Текст");
				strings.put("File Upload", "Загрузка файла");
				strings.put("No Notes", "Нет заметок");
				strings.put("Message", "Сообщение");
				strings.put("offline", "оффлайн");
				strings.put("Photo", "Фотография");
				strings.put("Save", "Сохранить");
				strings.put("Last News", "Последние новости");
				strings.put("New Wall Posts", "Новые записи со стен");
				strings.put("New friends count", "Новых друзей");
				strings.put("Department", "Факультет");
				strings.put("New Comment", "Новый комментарий");
				strings.put("No Files", "Нет файлов");
				strings.put("Please enter album title", "Пожалуйста введите заголовок альбома");
				strings.put("Mobile phone", "Моб. телефон");
				strings.put("Photos Upload", "Загрузка фотографий");
				strings.put("Authorization", "Авторизация");
				strings.put("Friends Notes", "Заметки друзей");
				// Some values end with a period that their English key lacks, such as this one and
				// 'This program is freeware'.
				strings.put("All rights reserved", "Все права защищены.");
				strings.put("Please enter comment text", "Пожалуйста введите текст комментария");
				strings.put("No Friend Lists", "Нет списков друзей");
				strings.put("Can not init session", "Невозможно открыть сессию");
				strings.put("I like", "Мне нравится");
				strings.put("Are you sure you want to close application?", "Вы действительно хотите закрыть приложение?");
				strings.put("Open in Browser", "Открыть в браузере");
				strings.put("Password", "Пароль");
				strings.put("Mark as Read", "Отметить как прочитанное");
				strings.put("Select Folder", "Выберите папку");
				strings.put("Description", "Описание");
				strings.put("Albums", "Альбомы");
				strings.put("Edited", "Измен.");
				strings.put("Message history cleared", "История переписки удалена");
				strings.put("Who can read this note?", "Кто может читать эту заметку?");
				strings.put("Documents", "Документы");
				strings.put("USER_API Server Unavailable", "Сервер USER_API недоступен");
				strings.put("Load large photos", "Загружать большие фото");
				strings.put("Subject", "Тема");
				strings.put("To", "Кому");
				strings.put("Wiki Page", "Wiki страница");
				strings.put("Profile", "Профиль");
				strings.put("Only me", "Только я");
				strings.put("Error", "Ошибка");
				strings.put("Remember me", "Запомнить меня");
				strings.put("Privacy Policy", "Политика конфиденциальности");
				strings.put("Mutual Friends", "Общие друзья");
				strings.put("View All Photos", "Обзор фотографий");
				strings.put("This program is freeware", "Эта программа бесплатна.");
				strings.put("Cancel", "Отмена");
				strings.put("No Albums", "Нет альбомов");
				strings.put("New Photos Of Me", "Новые фотографии со мной");
				strings.put("New Notes", "Новые заметки");
				strings.put("Photos", "Фотографии");
				strings.put("My Friends' Notes", "Заметки друзей");
				strings.put("Your request has been sent", "Ваш запрос был отправлен");
				strings.put("Forward Message", "Пересланное сообщение");
				strings.put("Request is cancelled", "Запрос отменен");
				strings.put("News Feed", "Лента новостей");
				strings.put("New version available. Update?", "Доступна новая версия. Обновить?");
				strings.put("Who can comment on these photos?", "Кто может комментировать фотографии?");
				strings.put("Settings", "Настройки");
				strings.put("Group Members", "Участники группы");
				strings.put("No News", "Нет новостей");
				strings.put("No Music", "Нет аудиозаписей");
				strings.put("No Groups", "Нет групп");
				strings.put("Reject Request", "Отклонить запрос");
				strings.put("No Posts", "Нет записей");
				strings.put("No Video", "Нет видеозаписей");
				strings.put("Vklient", "Вклиент");
				strings.put("High-definition", "Высокое качество");
				strings.put("By duration", "По длительности");
				// Relationship status labels; several values give the masculine and feminine forms
				// together, separated by a slash.
				strings.put("Single", "Не женат/замужем");
				strings.put("In a relationship", "Есть подруга/друг");
				strings.put("Engaged", "Помолвлен/а");
				strings.put("Married", "Женат/Замужем");
				strings.put("In love", "Влюблен/а");
				strings.put("It's Complicated", "Все сложно");
				strings.put("Actively searching", "В активном поиске");
				strings.put("Relationship status", "Семейное положение");
				
				// Long keys hold the whole message, including its newline, so changing any
				// character on the English side breaks the lookup and the English text is shown
				// instead.
				strings.put("Are you sure you want to delete this chat?\nThis action is irreversible.",
				"Вы действительно хотите удалить этот чат?\nОтменить это действие будет невозможно.");
				
				strings.put("Are you sure you want to clear the whole message history between this user and you?\nThis action is irreversible.",
				"Вы действительно хотите удалить всю переписку с данным пользователем?\nОтменить это действие будет невозможно.");
				
				// 'Last 4 digits' and 'Confirm' are separate short keys; the long explanation
				// further down is its own entry.
				strings.put("Last 4 digits", "Последние 4 цифры");
				strings.put("Confirm", "Подтвердить");
				
				strings.put("Use HTTPS", "Использовать HTTPS");
				
				// The key's first line is a heading and the rest is a paragraph, separated by one
				// newline; the Russian value keeps the same layout.
				strings.put("Security check\nYou are trying to log in from an unusual place. To confirm that you are the owner of the page, please enter the last 4 digits of the phone number that you have linked to the page.",
				"Валидация нового места\nВы пытаетесь зайти из необычного места. Чтобы подтвердить, что Вы действительно являетесь владельцем страницы, пожалуйста, укажите последние 4 цифры номера телефона, к которому привязана страница.");
				
				// The key contains a web address in the middle of the sentence and must match
				// exactly, scheme and trailing slash included.
				strings.put("Authorization Error\nPlease log in to http://vk.com/ from a computer and follow the instructions given.",
				"Ошибка авторизации\nВыполните вход на сайт http://vk.com/ с компьютера и следуйте предложенным инструкциям.");
				
				// The '+' only splits each long literal across source lines; key and value are
				// each a single string, and the escaped quotes are part of both.
				strings.put("Why can't I sign in?\n\n1. Make sure you have entered your login and password correctly.\n2. The password must not contain russian characters.\n3. Make sure your network settings are correct.\n4. If you have certificate error you may try to check-off \"Use HTTPS\" " +
					"option from Settings menu.\n5. Your phone should support Multiple Cookies.",
				"Почему я не могу войти в аккаунт?\n\n1. Убедитесь что вы правильно вводите логин и пароль.\n2. Пароль не должен содержать русских символов.\n3. Убедитесь в правильности настроек интернета.\n4. Если у вас возникает ошибка сертификата " +
					"вы можете попробовать выключить опцию \"Использовать HTTPS\" в меню Настройки.\n5. Ваш телефон должен поддерживать Multiple Cookies.");
				
				// errors
				strings.put("Invalid album id", "Неправильный id альбома");
				// Error-message keys. They are looked up by the message text itself, so a message
				// is translated only when it matches one of these keys character for character.
				strings.put("Unknown error occurred", "Неизвестная ошибка");	
				strings.put("Application is disabled. Enable your application or use test mode", "Приложение отключено. Включите ваше приложение или используйте тестовый режим");
				strings.put("Incorrect signature", "Неправильная подпись");
				strings.put("User authorization failed", "Ошибка авторизации пользователя");
				strings.put("Too many requests per second", "Слишком много запросов в секунду");
				strings.put("Permission to perform this action is denied by user", "Доступ к этому действию запрещен пользователем");
				strings.put("Invalid user ids", "Неправильные ids пользователей");
				strings.put("Access to user's friends list denied", "Доступ к спискам друзей запрещен");
				strings.put("Invalid user id", "Неправильный id пользователя");
				// This key was already stored above with the same value; Hashtable.put replaces
				// the earlier entry, so the table still holds one entry for it.
				strings.put("Invalid album id", "Неправильный id альбома");
				strings.put("Access denied", "Доступ запрещен");
				strings.put("One of the parameters specified was missing or invalid", "Один из параметров отсутствует или неправильный");
				strings.put("Invalid message", "Неправильное сообщение");
				strings.put("Flood control enabled for this action", "Флуд контроль включен для этого действия");
				strings.put("Access to note denied", "Доступ к заметке запрещен");
				strings.put("Note not found", "Ни одна заметка не найдена");
				strings.put("You can't comment this note", "Вы не можете комментировать эту заметку");
				strings.put("Access to comment denied", "Доступ к комментарию запрещен");
				strings.put("Access to adding post denied", "Доступ к публикации сообщения запрещен");
				strings.put("Access to wall's post denied", "Доступ к записям стены запрещен");
				strings.put("Access to post comments denied", "Доступ к комментариям записи запрещен");
				strings.put("Wall post is already liked", "Вы уже отмечали эту запись как понравившуюся");
				// Values are stored exactly as written, so any spelling in a value appears on
				// screen unchanged.
				strings.put("Wall post is already published", "Запись уже опубликавана");
				strings.put("Wall post is already unliked", "Вы уже отмечали эту запись как непонравившуюся");
				strings.put("Access to status denied", "Доступ к статусу запрещен");
				strings.put("Access to the groups list is denied due to the user's privacy settings.", "Доступ к списку групп запрещен пользователем");
				strings.put("Access to adding post denied: access to the wall is closed", "Доступ к добавлению записи на стену запрещен");
				strings.put("Access to status replies denied", "Доступ запрещен");
				// end errors
				
			}
			
		} catch (Exception ex) {
			// Any exception is logged and swallowed. loadStrings never throws, so setLanguage and
			// translate carry on with whatever the table holds.
			Log.error("load lang error: ", ex);
		}
		
	}
	
	// Returns the translation for the current language, or the text itself when none is known.
	public static String translate(String text) {
		// Loads the table for callers that translate before any setLanguage; with language still
		// -1, this produces an empty table.
		if (strings == null)
			loadStrings();
		
		// Null text returns null. The check comes after loading, so the table exists for later
		// calls.
		if (text == null) return null;
		String value;
		// A missing key returns the input itself; for example, with language 0, 'Menu' returns its
		// Russian value, while text with no entry comes back exactly as it was passed.
		if ((value = (String) strings.get(text)) != null)
			return value;
		
		return text;
	}
	
	/**
	 * localize, get and getString are aliases of translate, with the same null and fallback rules.
	 */
	public static String localize(String text) {
		return translate(text);
	}

	public static String get(String text) {
		return translate(text);
	}

	public static String getString(String text) {
		return translate(text);
	}

	/**
	 * Returns the help pages as a JSON array of objects with 'title' and 'text' fields, or null
	 * when no language has been set.
	 */
	public static String getHelpPages() {
		if (language == 0) {
			// The doubled backslash in the source puts a backslash followed by n into the string,
			// a JSON escape that a JSON parser turns into a line break inside 'text'; a raw
			// newline is not allowed inside a JSON string literal. Each concat piece must keep
			// quotes and braces balanced, or the joined text stops being valid JSON.
			String helpPages = "[{\"title\":\"О программе\", \"text\":\"Мобильный клиент социальной сети 'В Контакте'.\"}, {\"title\":\"Безопасность\", \"text\":\"Приложение использует официальное API и абсолютно безопасно.\"}, {\"title\":\"Преимущества\",\"text\":\"Простой интерфейс, большая функциональность, малое потребление трафика, поддержка практически всех телефонов с j2me.\"}, {\"title\":\"Гарантийные обязательства\",\"text\":\"Это программное обеспечение и сопутствующие файлы предоставляются такими 'как они есть' и без гарантий по эксплуатации или иных гарантий, выраженных или подразумеваемых.\"}, {\"title\":\"Управление\", \"text\":\"Вверх: '2' или клавиша курсора 'вверх'\\nВниз: '8' или клавиша курсора 'вниз'\\nВлево: '4' или клавиша курсора 'влево'\\nВправо: '6' или клавиша курсора 'вправо'\\nМеню: '1' или левая софт клавиша\\nНазад: '3' или правая софт клавиша\\nOk: '5' или клавиша курсора 'ок'\\nВ Главное Меню: нажать и удерживать правую софтклавишу 2 сек.\"},  "
					.concat("{\"title\":\"Настройки\", \"text\":\"Большие превью фотографий - включает загрузку больших превью при просмотре фотографий.\\n")
					.concat("Использовать HTTPS - включает использование https в приложении.\\n")
					.concat("Поддерживать подключение - включает периодическую отправку пакетов на сервер для поддержания подключения.\\n")
					.concat("Таймаут пинга - устанавливает периодичность отправки пинг пакетов на сервер.\\n")
					.concat("Показывать анимацию - включает анимацию в приложении.\\n")
					.concat("Увеличить компоненты - увеличивает размер компонентов в 2 раза.\\n")
					.concat("Звуковые эффекты - включает звук в приложении.\\n")
					.concat("Шрифт - устанавливает шрифт используемый в приложении.\\n")				
	                .concat("Кей мэппинг - позволяет настроить клавиши управления.\"}, ")
					.concat("{\"title\":\"Решение проблем\", \"text\":\"Если вы заметили ошибку или есть пожелания как улучшить программу вы можете оставить комментарий на официальном сайте программы или в группе на сайте 'В Контакте'.\"}]");
			// The concat chain runs on every call, so each call builds a new string; nothing is
			// cached.
			return helpPages;
			
		} else if (language == 1) {
			// The English pages follow the same seven sections in the same order as the Russian
			// ones: About, Security, Advantages, Warranty, Control, Settings and Trouble Shooting.
			String helpPages = "[{\"title\":\"About\", \"text\":\"Mobile client of social network 'V Kontakte'.\"}, {\"title\":\"Security\", \"text\":\"Application uses official API and absolutely secure.\"}, {\"title\":\"Advantages\",\"text\":\"Simple interface, a lot of functionality, minimum traffic usage, support almost all j2me phones.\"}, {\"title\":\"Warranty\",\"text\":\"This product is provided 'as is' without any warranty of any kind.\"}, {\"title\":\"Control\", \"text\":\"Up: '2' or cursor button 'Up'\\nDown: '8' or cursor button 'Down'\\nLeft: '4' or cursor button 'Left'\\nRight: '6' or cursor button 'Right'\\nMenu: '1' or left softkey\\nBack: '3' or right softkey\\nOk: '5' or cursor button 'Ok'\\nHome: hold on right softkey for 2 seconds.\"},  "
					.concat("{\"title\":\"Settings\", \"text\":\"Load large photos - enable large photo preview.\\n")
					.concat("Use HTTPS - enable https in application.\\n")
					.concat("Keep alive - enable ping packets sending on server to keep connection alive.\\n")
			        .concat("Keep alive delay - timeout of ping packets sending.\\n")
					.concat("Show animation - enable animation in application.\\n")
					.concat("Large components - this will enlarge ui components in application (useful for touch phones).\\n")
					.concat("Sound Effects - enable sound effects in application.\\n")
					.concat("Font - this will set font in application.\\n")
					.concat("Key Mapping - you can adjust key actions using this feature.\"}, ")
			        
					.concat("{\"title\":\"Trouble Shooting\", \"text\":\"If you found an error or you have some ideas how to improve this application you can post a comment on program website.\"}]");
			return helpPages;
		}
		// Reached only while language is -1, since setLanguage accepts no other values besides 0
		// and 1.
		return null;
	}
	
	// Privacy notice for the help screen, in the same JSON format as getHelpPages().
	public static String getPrivacyText() {
		// Three objects in the same title and text format as the help pages, in Russian for index
		// 0.
		if (language == 0) {
			return "[{\"title\":\"Какие данные хранятся\", \"text\":\"Логин и пароль хранятся в памяти телефона, только если отмечено 'Запомнить меня'. Там же хранятся настройки приложения. Команда 'Изменить аккаунт' удаляет логин и пароль.\"}, "
					.concat("{\"title\":\"Куда отправляются данные\", \"text\":\"Приложение обменивается данными только с серверами социальной сети. Файлы сохраняются только в выбранную вами папку.\"}, ")
					.concat("{\"title\":\"Третьи лица\", \"text\":\"Приложение не передаёт ваши данные третьим лицам.\"}]");
		} else if (language == 1) {
			return "[{\"title\":\"Stored data\", \"text\":\"Your login and password are kept in the phone memory only when 'Remember me' is checked. The application settings are kept there as well. 'Change Account' removes the login and password.\"}, "
					.concat("{\"title\":\"Where data is sent\", \"text\":\"The application exchanges data only with the servers of the social network. Files are saved only to the folder you choose.\"}, ")
					.concat("{\"title\":\"Third parties\", \"text\":\"The application does not pass your data to third parties.\"}]");
		}
		// Returns null while no language is set, as getHelpPages does.
		return null;
	}
	
}
