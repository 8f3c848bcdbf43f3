// Part of the Google Drive server stand-in (standin.drive.DriveServer), written for this app's
// calls: Drive v3's search query language ("q") as far as the loader uses it, evaluated on the
// folder's entries. Terms: name, mimeType and fullText compared with =, != or contains;
// 'id' in parents; trashed and starred (always false here); joined with and, or, not and
// parentheses. Anything else throws IllegalArgumentException (the server answers 400).
package standin.drive;

import standin.google.PhotoFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

final class DriveQuery {

    private final List<String> mTokens = new ArrayList<>();
    private int mPos = 0;

    private DriveQuery(String q) {
        int i = 0;
        while (i < q.length()) {
            char c = q.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                // strings keep their quote in front, so they can't pass for a keyword
                StringBuilder s = new StringBuilder("'");
                for (i++; i < q.length() && q.charAt(i) != '\''; i++) {
                    if (q.charAt(i) == '\\' && i + 1 < q.length()) i++;
                    s.append(q.charAt(i));
                }
                if (i++ >= q.length()) throw new IllegalArgumentException("Unterminated string");
                mTokens.add(s.toString());
            } else if (c == '(' || c == ')' || c == '=') {
                mTokens.add(String.valueOf(c));
                i++;
            } else if (c == '!' && q.startsWith("!=", i)) {
                mTokens.add("!=");
                i += 2;
            } else {
                int start = i;
                while (i < q.length() && !Character.isWhitespace(q.charAt(i)) && "()='!".indexOf(q.charAt(i)) < 0) i++;
                if (start == i) throw new IllegalArgumentException("Unexpected " + c);
                mTokens.add(q.substring(start, i));
            }
        }
    }

    /** The query as a test of an entry; a null or empty query takes every entry. */
    static Predicate<PhotoFolder.Entry> parse(String q) {
        if (q == null || q.trim().isEmpty()) return entry -> true;
        DriveQuery query = new DriveQuery(q);
        Predicate<PhotoFolder.Entry> predicate = query.or();
        if (query.mPos < query.mTokens.size()) throw new IllegalArgumentException("Unexpected " + query.peek());
        return predicate;
    }

    private String peek() {
        return mPos < mTokens.size() ? mTokens.get(mPos) : "";
    }

    private String next() {
        if (mPos >= mTokens.size()) throw new IllegalArgumentException("Unexpected end of query");
        return mTokens.get(mPos++);
    }

    private Predicate<PhotoFolder.Entry> or() {
        Predicate<PhotoFolder.Entry> predicate = and();
        while (peek().equalsIgnoreCase("or")) {
            mPos++;
            predicate = predicate.or(and());
        }
        return predicate;
    }

    private Predicate<PhotoFolder.Entry> and() {
        Predicate<PhotoFolder.Entry> predicate = not();
        while (peek().equalsIgnoreCase("and")) {
            mPos++;
            predicate = predicate.and(not());
        }
        return predicate;
    }

    private Predicate<PhotoFolder.Entry> not() {
        String token = next();
        if (token.equalsIgnoreCase("not")) return not().negate();
        if (token.equals("(")) {
            Predicate<PhotoFolder.Entry> predicate = or();
            if (!next().equals(")")) throw new IllegalArgumentException("Missing )");
            return predicate;
        }
        String operator = next();
        String value = next();
        if (token.startsWith("'")) {
            // 'id' in parents
            if (!operator.equals("in") || !value.equals("parents")) throw new IllegalArgumentException("Invalid term");
            String parentId = token.substring(1);
            return entry -> parentId.equals(entry.parentId);
        }
        switch (token) {
            case "name":
                return compare(operator, value, PhotoFolder.Entry::name);
            case "mimeType":
                return compare(operator, value, entry -> entry.isFolder() ? DriveServer.FOLDER_MIME_TYPE : entry.mimeType);
            // Only name and description are searched, while Drive's full-text search also looks
            // into file content.
            case "fullText":
                return compare(operator, value, entry -> entry.name() + " " + (entry.description == null ? "" : entry.description));
            case "trashed":
            case "starred":
                if (!value.equals("true") && !value.equals("false") || !operator.equals("=") && !operator.equals("!=")) throw new IllegalArgumentException("Invalid term " + token);
                // Every entry counts as neither trashed nor starred, unlike Drive, which tests
                // each file's state: "trashed = false" and "trashed != true" take all entries,
                // "trashed = true" takes none.
                boolean wanted = operator.equals("=") == value.equals("false");
                return entry -> wanted;
            default:
                throw new IllegalArgumentException("Invalid field " + token);
        }
    }

    private static Predicate<PhotoFolder.Entry> compare(String operator, String value, java.util.function.Function<PhotoFolder.Entry, String> field) {
        if (!value.startsWith("'")) throw new IllegalArgumentException("Invalid value " + value);
        String text = value.substring(1);
        switch (operator) {
            case "=":
                return entry -> field.apply(entry).equals(text);
            case "!=":
                return entry -> !field.apply(entry).equals(text);
            case "contains":
                return entry -> field.apply(entry).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
            default:
                throw new IllegalArgumentException("Invalid operator " + operator);
        }
    }
}
