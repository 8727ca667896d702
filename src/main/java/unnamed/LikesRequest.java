/*
 * Shows one page of up to 15 users who liked an item, with previous and next buttons, and lets the
 * user message a selected person or open their profile. A page change calls onStateChanged, which
 * asks VkApi for that slice. onBytesReceived then parses the reply into a fresh LikesRequest and
 * navigates to it, so every page is a separate screen instance. getMenuItems stores the focused
 * user in extra, and onCommandChanged reads it to compose a message or to request the full
 * profile, whose reply also comes back through onBytesReceived.
 */
package unnamed;

import com.vk.main.ImageCache;
import com.vk.main.Localization;
import com.vk.main.MainScreen;
import java.util.Hashtable;
import java.util.Vector;

public final class LikesRequest extends PagedListScreen {
    /**
     * Supplies the fourth, fifth and third values sent with each likes request, and is copied to
     * every next-page screen.
     */
    public DataRecordB owner;  // Владелец списка лайков

    // Очистка экрана и формирование списка
    public final void clearChildren() {
        super.clearChildren();
        MainScreen mainScreen = MainScreen.getInstance();
        int[] contentBounds = mainScreen.getContentBounds();
        // Each user row is appended after the previous button, in the order of params; the row
        // tag keeps the index into params.
        Vector itemElements = new Vector();
        // Если есть данные пользователей
        if (params != null) {
            // Добавляем кнопку "Назад"
            if (currentPage > 1)
                itemElements.addElement(WidgetFactory.createPreviousButton(this));
            // Добавляем каждого пользователя
            for (int i = 0; i < params.length; i++)
                itemElements.addElement(
                    new AlertScreen(
                        params[i].getRelationshipText(),
                        ImageCache.getImage(ImageCache.ICON_USER),
                        i,
                        this));
            // Добавляем кнопку "Далее" если есть ещё данные
            if (totalItems != -1L) {
                // With a known total, the next button appears when items remain past this page: on
                // page 2 with 31 users, 31 > 30 adds it. Without a total, a full page of 15 is
                // taken to mean more may follow.
                if (totalItems > currentPage * 15)
                    itemElements.addElement(WidgetFactory.createNextButton(this));
            } else if (params.length >= 15)
                itemElements.addElement(WidgetFactory.createNextButton(this));
        } else {
            // Если данных нет

            if (currentPage > 1)
                itemElements.addElement(WidgetFactory.createPreviousButton(this));
            // An empty result still keeps the previous button so the user can go back.
            itemElements.addElement(WidgetFactory.createHeader(Localization.translate("No Users")));
        }
        if (itemElements.size() > 0) {
            Widget itemWidgets[] = new Widget[itemElements.size()];
            itemElements.copyInto(itemWidgets);
            // The list fills the content area reported by MainScreen.
            itemList = new ItemList2(
                    contentBounds[0],
                    contentBounds[1],
                    contentBounds[2],
                    contentBounds[3],
                    0,
                    itemWidgets);
            addChild(itemList);
        }
    }

    // Инициализация экрана
    public final void prepareScreen() {
        MainScreen mainScreen = MainScreen.getInstance();
        title = Localization.translate("People Who Liked This");
        // The title carries page information for a page size of 15, and the spinner shown while
        // loading is hidden here.
        mainScreen.setTitle(appendPageInfo(title, 15));
        mainScreen.setSpinnerVisible(false);
        mainScreen.setSoftKeyLabels(Localization.translate("Reload"), Localization.translate("Back"));
        super.prepareScreen();
    }

    public final boolean handlePageStep(Widget item) {
        // Widgets the paging base class does not consume are user rows whose tag indexes params; a
        // valid row opens the popup menu at its centre. The method reports the widget as handled
        // in every case.
        if (!super.handlePageStep(item)) {
            int index = item.tag;
            if (params != null && index >= 0 && index < params.length) {
                MainScreen.getInstance().openPopupMenu(item.getCenterX(), item.getCenterY());
            }
        }
        return true;
    }

    // Формирование меню с доступными действиями
    public final ItemIds[] getMenuItems() {
        ensureLoaded();
        // Commands are added only when loader is null and the focused row maps to a user whose id
        // differs from the id in VkApi's banerInfo.
        if (loader == null) {
            ItemIds sendMessage = new ItemIds(Localization.translate("Send a Message"), ItemIds.idFour);
            ItemIds openProfile = new ItemIds(Localization.translate("Profile"), ItemIds.idFive);

            UserProfile selectedUser = null;
            // Определяем выбранного пользователя
            if (params != null && itemList != null && itemList.getFocusedChild() instanceof MediaRow) {
                MediaRow mediaRow = (MediaRow) itemList.getFocusedChild();
                int userIndex = mediaRow.tag;
                if (userIndex >= 0 && userIndex < params.length) {
                    selectedUser = params[userIndex];
                    if (!selectedUser.id.equals(VkApi.getInstance().banerInfo.id)) {
                        addCommand(sendMessage);
                        addCommand(openProfile);
                    }
                }
            }
            // Overwritten on each menu build while loader is null, and set to null when no valid
            // user row is focused.
            extra = selectedUser;  // Сохраняем выбранного пользователя
        }
        return super.getMenuItems();
    }

    // Обработка выбора команды
    public final void onCommandChanged(ItemIds item) {
        // Acts on the user that getMenuItems stored in extra; other command tags are ignored here.
        if (item.tag == ItemIds.idFour) {
            // Открыть форму сообщения
            if (extra != null && extra instanceof UserProfile) {
                UserProfile userProfile = (UserProfile) extra;
                ComposeForm composeForm = new ComposeForm();
                composeForm.mode = 1;
                composeForm.recipient = userProfile;
                composeForm.listener = this;
                NavigationController.push(composeForm, true);
            }
        } else if (item.tag == ItemIds.idFive) {
            // Показать профиль
            if (extra != null && extra instanceof UserProfile) {
                UserProfile userProfile = (UserProfile) extra;
                extra = userProfile;
                MainScreen.getInstance().setSpinnerVisible(true);
                // The spinner stays visible until the REQUEST_GET_PROFILES_FULL reply is handled
                // in onBytesReceived.
                VkApi.getInstance().getFullProfile(userProfile.id, this);
            }
        }
    }

    // Загрузка новой страницы лайков
    protected final void onStateChanged(int param) {
        // The offset counts in pages of 15: currentPage 3 and param 1 request items from offset (3
        // - 1) * 15 = 30.
        MainScreen.getInstance().setSpinnerVisible(true);
        VkApi.getInstance().getLikes(
            owner.fourth,
            owner.fifth,
            owner.third,
            null,
            (currentPage - param) * 15,
            15,
            this);
    }

    // Обработка полученных данных
    public final void onBytesReceived(String requestType, byte data[]) {
        if (requestType == "REQUEST_GET_LIKES") {
            // Парсинг данных о лайках
            LikesRequest nextScreen = new LikesRequest();
            // The result becomes a new screen for targetPage; this screen is left unchanged, and
            // navigation moves by targetPage - currentPage.
            nextScreen.currentPage = targetPage;
            nextScreen.owner = owner;
            Hashtable likesData = ResponseParser.parseLikesData(new String(data));
            if (likesData != null) {
                nextScreen.params = (UserProfile[]) likesData.get("users");
                try {
                    // A missing or non-numeric count is ignored and leaves totalItems unchanged.
                    nextScreen.totalItems = Long.parseLong((String) likesData.get("count"));
                } catch (Exception e) {}
            }
            NavigationController.navigate(nextScreen, targetPage - currentPage, true);
        } else if (requestType.equals("REQUEST_GET_PROFILES_FULL")) {
            // Парсинг информации о пользователе
            UserProfile userProfile = ResponseParser.parseUserFullInfo(new String(data));
            MainScreen.getInstance().setSpinnerVisible(false);
            if (userProfile != null) {
                ProfileScreen profileScreen = new ProfileScreen(userProfile);
                NavigationController.push(profileScreen, true);
            }
        } else if (requestType.equals("8")) {
            // Confirms that a message was sent.
            MainScreen.getInstance().openScreen(Localization.translate("Your message has been sent"), 0, null);
        } else {
            // Any other reply only hides the spinner.
            MainScreen.getInstance().setSpinnerVisible(false);
        }
    }
}
