// Stand-in for the operator's game services, which can't be had:
// - the lucky wheel that LuckyWheelManager calls under /ReengBackendBiz/game/luckywheel/ on the host
//   of the app's pref_domain_lucky_wheel setting: each account has one free turn a day, a spin uses
//   a turn and draws one of the missions below ({"code":200,"lottpoint","turn","data":mission},
//   201 when no turn is left), a mission done (reward-turn, the drawn mission's id) gives a turn,
//   and a friend asked for help (askingHelp) who accepts (acceptHelp) gives the asker a turn. Lucky
//   points are given only by a test's call. Spin and point replies are encrypted with the token;
//   the others are plain JSON;
// - the IQ quiz that IqGameManager calls under /ReengBackendBiz/game/vtiq/ on the config's
//   "domain.game.iq": the quizzes below, each played in matches. A match of a quiz is set when a
//   test calls startIqMatch, or else, when someone subscribes and none is on, one starts a minute
//   later (a test's call may open it at once: openIqMatchNow). Who subscribes before the first
//   question plays; the others watch. Question k opens
//   displayTime seconds after the match starts plus k times (answerTime + displayTime) and takes
//   answers for answerTime seconds; getStat gives the right answer and how many chose each one; a
//   player whose answer was wrong is out unless it broke a heart on that question (hearts are
//   given only by a test's call). All replies are encrypted with the token.
// Requests are signed with the account's token (security = HMAC-SHA1 of the values the app
// joins, the token and the timestamp).
//   GameService games = GameService.of(servers.accounts);
//   games.startIqMatch("iq", System.currentTimeMillis() + 60000); games.openIqMatchNow("iq");
//   games.giveHearts("509...", 1);
//   games.giveLuckyPoints("509...", 10);
package com.natcom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GameService {
    static final String WHEEL = "/ReengBackendBiz/game/luckywheel/";
    static final String IQ = "/ReengBackendBiz/game/vtiq/";
    /** The missions of the wheel: {id, title, description, action button, share link}. */
    static final String[][] MISSIONS = {
            {"45", "Share the app", "Share the app with your friends to win a turn.", "Share", "https://app.example/share"},
            {"13", "Call a friend", "Call one of your contacts to win a turn.", "Contacts", ""},
            {"11", "Invite a friend", "Invite a friend to the app to win a turn.", "Invite", ""}};
    /** The IQ quizzes: id -> {name, then per question: title, answers separated by '|', right answer index}. */
    static final Map<String, String[][]> QUIZZES = new java.util.LinkedHashMap<>();
    /** Seconds a question takes answers, and seconds its result is shown. */
    public static final int ANSWER_TIME = 10;
    public static final int DISPLAY_TIME = 5;
    /** How long after a subscription a match starts when none is on. */
    static final long NEXT_MATCH_MS = 60_000L;

    static {
        QUIZZES.put("iq", new String[][]{
                {"What is 7 x 8?", "54|56|64", "1"},
                {"Which is the largest planet?", "Mars|Earth|Jupiter", "2"},
                {"How many sides has a hexagon?", "6|8|5", "0"}});
    }

    /** One account's wheel. */
    static final class Wheel {
        int turns;
        String freeDay = "";
        int lottpoint;
        int mission = -1;
        final Set<String> askedHelpOf = new HashSet<>();
    }

    /** One match of a quiz. */
    static final class Match {
        final String id;
        final String quiz;
        long start;
        final Set<String> players = new HashSet<>();
        final Set<String> viewers = new HashSet<>();
        /** Per question: player -> answer id. */
        final List<Map<String, String>> answers = new ArrayList<>();
        /** Per question: the players who broke a heart on it. */
        final List<Set<String>> hearts = new ArrayList<>();

        Match(String id, String quiz, long start, int questions) {
            this.id = id;
            this.quiz = quiz;
            this.start = start;
            for (int i = 0; i < questions; i++) {
                answers.add(new HashMap<>());
                hearts.add(new HashSet<>());
            }
        }

        long period() {
            return (ANSWER_TIME + DISPLAY_TIME) * 1000L;
        }

        /** When question k (0-based) opens. */
        long opens(int k) {
            return start + DISPLAY_TIME * 1000L + k * period();
        }

        long end() {
            return opens(answers.size());
        }
    }

    private static final Map<AccountStore, GameService> SERVICES = new IdentityHashMap<>();
    private final AccountStore accounts;
    private final Map<String, Wheel> wheels = new HashMap<>();
    private final Map<String, Match> matches = new HashMap<>();
    private final Map<String, Integer> heartsOf = new HashMap<>();
    private final java.util.Random random = new java.util.Random();
    private int nextMatch = 1;

    private GameService(AccountStore accounts) {
        this.accounts = accounts;
    }

    /** The game service of these accounts (one per account store). */
    public static synchronized GameService of(AccountStore accounts) {
        return SERVICES.computeIfAbsent(accounts, GameService::new);
    }

    public static boolean serves(String path) {
        return path.startsWith(WHEEL) || path.startsWith(IQ);
    }

    public synchronized void giveLuckyPoints(String number, int points) {
        wheel(AccountStore.normalize(number)).lottpoint += points;
    }

    public synchronized void giveHearts(String number, int hearts) {
        heartsOf.merge(AccountStore.normalize(number), hearts, Integer::sum);
    }

    public synchronized int hearts(String number) {
        return heartsOf.getOrDefault(AccountStore.normalize(number), 0);
    }

    /** Sets a match of the quiz starting at {@code startTime} (ms); returns its id. */
    public synchronized String startIqMatch(String quiz, long startTime) {
        Match match = new Match(quiz + "-" + nextMatch++, quiz, startTime, QUIZZES.get(quiz).length);
        matches.put(quiz, match);
        return match.id;
    }

    /**
     * Moves the quiz's match (its players and viewers kept) so that its first question opens now,
     * as the operator starting it early would; returns its id.
     */
    public synchronized String openIqMatchNow(String quiz) {
        Match match = matches.get(quiz);
        match.start = System.currentTimeMillis() - DISPLAY_TIME * 1000L;
        return match.id;
    }

    /** The right answer's id of question k (0-based) of the quiz. */
    public static String rightAnswer(String quiz, int k) {
        return "a" + QUIZZES.get(quiz)[k][2];
    }

    private Wheel wheel(String msisdn) {
        Wheel wheel = wheels.computeIfAbsent(msisdn, key -> new Wheel());
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(wheel.freeDay)) {
            wheel.freeDay = today;
            wheel.turns += 1;
        }
        return wheel;
    }

    /** The reply to a game call, or null for a call this stand-in does not serve. */
    public synchronized String handle(ApiServer.Request request) {
        String msisdn = request.msisdn();
        AccountStore.Account account = accounts.get(msisdn);
        if (request.path.startsWith(WHEEL)) {
            String call = request.path.substring(WHEEL.length());
            String signed = signedOfWheel(call, request);
            if (signed == null) return null;
            if (account == null || !signedBy(account, request, signed)) return ApiServer.fail(401, "bad signature").toString();
            return wheel(account, call, request);
        }
        String call = request.path.substring(IQ.length());
        String signed = signedOfIq(call, request);
        if (signed == null) return null;
        if (account == null || !signedBy(account, request, signed)) {
            return ApiServer.encrypt(ApiServer.fail(401, "bad signature").toString(), account == null ? "-" : account.token);
        }
        return ApiServer.encrypt(iq(account, call, request).toString(), account.token);
    }

    private boolean signedBy(AccountStore.Account account, ApiServer.Request request, String signed) {
        return accounts.checkSignature(account.msisdn, request.get("msisdn") + signed + account.token + request.get("timestamp"), request.get("security"));
    }

    private static String signedOfWheel(String call, ApiServer.Request request) {
        String client = "Android" + request.get("revision");
        switch (call) {
            case "acme/spin":
                // the app joins the name as it holds it, "null" when it has none
                String name = request.get("name");
                return client + request.get("languageCode") + (name == null || name.isEmpty() ? "null" : name);
            case "acme/getMochalott":
                return client;
            case "acme/reward-turn":
                return client + request.get("taskId") + request.get("languageCode");
            case "turn/askingHelp/v4":
                return client + request.get("otherMsisdns");
            case "turn/acceptHelp/v4":
                return client + request.get("otherMsisdn");
            default:
                return null;
        }
    }

    private String wheel(AccountStore.Account account, String call, ApiServer.Request request) {
        Wheel wheel = wheel(account.msisdn);
        JsonObject reply = new JsonObject();
        switch (call) {
            case "acme/spin": {
                if (wheel.turns <= 0) {
                    reply.addProperty("code", 201);
                    reply.addProperty("desc", "no turn left");
                } else {
                    wheel.turns--;
                    String[] mission = MISSIONS[random.nextInt(MISSIONS.length)];
                    wheel.mission = Integer.parseInt(mission[0]);
                    JsonObject data = new JsonObject();
                    data.addProperty("id", wheel.mission);
                    data.addProperty("icon", "");
                    data.addProperty("title", mission[1]);
                    data.addProperty("description", mission[2]);
                    data.addProperty("btnGuide", "How");
                    data.addProperty("btnAction", mission[3]);
                    data.addProperty("guideDesc", mission[2]);
                    data.addProperty("contentSuccess", "Mission done: one more turn.");
                    data.addProperty("contentAlert", "Your mission: " + mission[1]);
                    data.addProperty("contentNotify", "Your mission: " + mission[1]);
                    data.addProperty("linkShareFb", mission[4]);
                    reply.addProperty("code", 200);
                    reply.add("data", data);
                }
                reply.addProperty("lottpoint", wheel.lottpoint);
                reply.addProperty("turn", wheel.turns);
                return ApiServer.encrypt(reply.toString(), account.token);
            }
            case "acme/getMochalott":
                reply.addProperty("code", 200);
                reply.addProperty("lottpoint", wheel.lottpoint);
                reply.addProperty("turn", wheel.turns);
                return ApiServer.encrypt(reply.toString(), account.token);
            case "acme/reward-turn":
                if (wheel.mission < 0 || !String.valueOf(wheel.mission).equals(request.get("taskId"))) {
                    return ApiServer.fail(404, "no such mission").toString();
                }
                wheel.mission = -1;
                wheel.turns++;
                reply.addProperty("code", "200");
                reply.addProperty("turn", wheel.turns);
                return reply.toString();
            case "turn/askingHelp/v4": {
                JsonArray numbers;
                try {
                    numbers = com.google.gson.JsonParser.parseString(request.get("otherMsisdns")).getAsJsonArray();
                } catch (RuntimeException e) {
                    return ApiServer.fail(400, "no friends named").toString();
                }
                for (int i = 0; i < numbers.size(); i++) wheel.askedHelpOf.add(AccountStore.normalize(numbers.get(i).getAsString()));
                reply.addProperty("code", 200);
                reply.addProperty("desc", "asked " + numbers.size() + " friends for help");
                return reply.toString();
            }
            default: {
                String other = AccountStore.normalize(request.get("otherMsisdn"));
                Wheel asker = wheels.get(other);
                if (asker == null || !asker.askedHelpOf.remove(account.msisdn)) return ApiServer.fail(404, "no help asked").toString();
                asker.turns++;
                reply.addProperty("code", 200);
                reply.addProperty("desc", "");
                return reply.toString();
            }
        }
    }

    private static String signedOfIq(String call, ApiServer.Request request) {
        String game = request.get("gameId");
        String client = "Android" + request.get("revision");
        switch (call) {
            case "sub/v1":
                return game + request.get("firstTime") + client;
            case "getSub":
                return game + "getSub" + client;
            case "getStat/v1":
                return game + request.get("matchId") + request.get("questId") + request.get("questInx") + client;
            case "getReport":
                return game + request.get("matchId") + client;
            case "answer/v1":
                return game + request.get("matchId") + request.get("questId") + request.get("questInx")
                        + request.get("preSelected") + request.get("selected") + client;
            case "breakHeart":
                return game + request.get("matchId") + "breakHeart" + request.get("questId") + request.get("questInx")
                        + request.get("hearts") + client;
            default:
                return null;
        }
    }

    private JsonObject iq(AccountStore.Account account, String call, ApiServer.Request request) {
        String quiz = request.get("gameId");
        String[][] questions = QUIZZES.get(quiz);
        if (questions == null) return ApiServer.fail(404, "no such game");
        long now = System.currentTimeMillis();
        Match match = matches.get(quiz);
        if (call.equals("sub/v1") && (match == null || now >= match.end() + DISPLAY_TIME * 1000L)) {
            startIqMatch(quiz, now + NEXT_MATCH_MS);
            match = matches.get(quiz);
        }
        if (match == null) return ApiServer.fail(404, "no match");
        if (!call.equals("sub/v1") && !call.equals("getSub") && !match.id.equals(request.get("matchId"))) {
            return ApiServer.fail(404, "no such match");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        switch (call) {
            case "sub/v1": {
                if (now < match.opens(0)) match.players.add(account.msisdn);
                else if (!match.players.contains(account.msisdn)) match.viewers.add(account.msisdn);
                int current = Math.max(0, Math.min(questions.length - 1, (int) ((now - match.opens(0)) / match.period())));
                if (now < match.opens(0)) current = 0;
                reply.addProperty("numQuestion", questions.length);
                reply.addProperty("displayTime", DISPLAY_TIME);
                reply.addProperty("answerTime", ANSWER_TIME);
                reply.addProperty("startTime", match.start);
                reply.addProperty("serverTime", now);
                reply.addProperty("startTimeSrt", new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(match.opens(0))));
                reply.addProperty("numPlayer", match.players.size());
                reply.addProperty("numViewer", match.viewers.size());
                reply.addProperty("matchId", match.id);
                reply.addProperty("isPlay", inGame(match, account.msisdn, now) ? 1 : 0);
                reply.addProperty("background", "");
                reply.addProperty("home", "");
                reply.addProperty("hearts", hearts(account.msisdn));
                reply.add("currentQuestion", question(quiz, current));
                return reply;
            }
            case "getSub":
                reply.addProperty("numPlayer", match.players.size());
                reply.addProperty("numViewer", match.viewers.size());
                return reply;
            case "getReport": {
                int winners = 0;
                for (String player : match.players) if (inGame(match, player, Long.MAX_VALUE)) winners++;
                boolean won = inGame(match, account.msisdn, Long.MAX_VALUE);
                reply.addProperty("desc", (won ? "You answered all " + questions.length + " questions right! " : "")
                        + winners + " of " + match.players.size() + " players answered every question right.");
                return reply;
            }
            default:
                break;
        }
        int k = request.getInt("questInx", 0) - 1;
        if (k < 0 || k >= questions.length || !("q" + (k + 1)).equals(request.get("questId"))) {
            return ApiServer.fail(404, "no such question");
        }
        switch (call) {
            case "answer/v1": {
                if (now < match.opens(k) || now > match.opens(k) + (ANSWER_TIME + 2) * 1000L) return ApiServer.fail(410, "the question is closed");
                if (!inGame(match, account.msisdn, now)) return ApiServer.fail(403, "you are watching this match");
                match.answers.get(k).put(account.msisdn, request.get("selected"));
                return reply;
            }
            case "getStat/v1": {
                JsonObject stats = new JsonObject();
                String[] answers = questions[k][1].split("\\|");
                for (int i = 0; i < answers.length; i++) {
                    int count = 0;
                    for (String chosen : match.answers.get(k).values()) if (("a" + i).equals(chosen)) count++;
                    stats.addProperty("a" + i, count);
                }
                reply.addProperty("correct", rightAnswer(quiz, k));
                reply.add("stats", stats);
                return reply;
            }
            default: {
                int hearts = hearts(account.msisdn);
                if (k > 6 || hearts <= 0 || !match.players.contains(account.msisdn) || match.hearts.get(k).contains(account.msisdn)) {
                    return ApiServer.fail(403, "no heart can be used");
                }
                heartsOf.put(account.msisdn, hearts - 1);
                match.hearts.get(k).add(account.msisdn);
                reply.addProperty("hearts", hearts - 1);
                return reply;
            }
        }
    }

    /**
     * Whether the player is still in the match at {@code now}: it joined before the first question
     * and answered right (or broke a heart) every question whose result has been shown.
     */
    private static boolean inGame(Match match, String msisdn, long now) {
        if (!match.players.contains(msisdn)) return false;
        for (int k = 0; k < match.answers.size(); k++) {
            if (now < match.opens(k) + match.period()) break;
            String chosen = match.answers.get(k).get(msisdn);
            if (!rightAnswer(match.quiz, k).equals(chosen) && !match.hearts.get(k).contains(msisdn)) return false;
        }
        return true;
    }

    private static JsonObject question(String quiz, int k) {
        String[] question = QUIZZES.get(quiz)[k];
        JsonObject item = new JsonObject();
        item.addProperty("id", "q" + (k + 1));
        item.addProperty("index", k + 1);
        item.addProperty("title", question[0]);
        JsonArray content = new JsonArray();
        String[] answers = question[1].split("\\|");
        for (int i = 0; i < answers.length; i++) {
            JsonObject answer = new JsonObject();
            answer.addProperty("id", "a" + i);
            answer.addProperty("content", answers[i]);
            content.add(answer);
        }
        item.add("content", content);
        item.addProperty("canUseHeart", k <= 6 ? 1 : 0);
        return item;
    }
}
