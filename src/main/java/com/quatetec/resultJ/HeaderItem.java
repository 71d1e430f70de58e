/*
 * Parses one header text into a typed item and computes its value for a Result and a Data row. The
 * constructor classifies the text once, in a fixed order of checks: empty, number, quoted string,
 * word or operator, regex call, child statistic, function call, property path, formula, and
 * finally plain word as the fallback. For a formula it extracts the embedded instructions as child
 * HeaderItem objects and keeps the remaining text as Part pieces. getValue later evaluates those
 * children recursively, rebuilds the expression from the parts and hands it to Criteria or RJ for
 * evaluation.
 */
package com.quatetec.resultJ;

import com.fathzer.soft.javaluator.Function;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SerializationUtils;

/**
 * A header can be composed of a simple instruction or a formula with sub-instructions
 * This class will simply extract and keep traces of instructions
 * contained in the header.
 */

public class HeaderItem implements Serializable {
    /**
     * Kind codes held in type; getValue switches on them, so each constructor branch must set
     * exactly one.
     */
    private final static int EMPTY = -1;
    private final static int ALPHA_NUMERIC = 0;
    private final static int NUMERIC = 1;
    private final static int CHILD_STATISTIC = 2;
    private final static int PROPERTY = 3;
    private final static int FUNCTION = 4;
    private final static int FORMULA = 5;
    private final static int STRING = 6;
    private final static int OPERATOR = 7;
    private final static int REGEX = 8;
    /**
     * Arguments are split on every comma, so an argument cannot itself contain a comma.
     */
    public static final String ARG_CHAR = ",";
    private final static String PATTERN_CHILD_STATISTIC = "[\\w]+\\.[a-zA-Z]+[(]{1}[\\w\\.,]*[)]{1}";
    private final static String PATTERN_FUNCTION = "[a-zA-Z]+[(]{1}[\\w,\"'=<>\\.-]*[)]{1}";
    private final static String PATTERN_PROPERTY = "[a-zA-Z]+[\\d]*[\\w\\.]*";
    private final static String PATTERN_ALPHA_NUMERIC = "[0-9]*[a-zA-Z]+[0-9]*[a-zA-Z]*";
    /**
     * Order matters: child statistics are tagged before functions and properties, so r.mean(x)
     * becomes one tag before the property pattern could take r.mean out of it.
     */
    private final static String[] PATTERNS = new String[]{
            PATTERN_CHILD_STATISTIC, PATTERN_FUNCTION,
            PATTERN_PROPERTY,
            PATTERN_ALPHA_NUMERIC};

    private final int type;
    /**
     * Precomputed value for NUMERIC (a Double), STRING (the unquoted text) and OPERATOR (the
     * symbol); unused by the other kinds.
     */
    private Object object;
    private final String heading;
    /**
     * Number written inside this item's tag; for a formula child it is also its position in the
     * parent's arguments array.
     */
    private int index;
    private HeaderItem[] arguments;
    /**
     * String forms of arguments, with quotes removed from string arguments; their count picks the
     * function overload.
     */
    private String[] arg;
    /**
     * Text before the first dot; instruction holds the text after it, or the name before the
     * parenthesis.
     */
    private String root;
    private String instruction;
    private HeaderFunction childFunction;
    private Function function;
    private Pattern pattern;
    /**
     * Formula split into literal text and tag references, in order, so getValue can rebuild the
     * expression without parsing it again.
     */
    private Part[] formula;
    private static final long serialVersionUID = 1L;

    public HeaderItem(String heading) {
        this(heading, 0);
    }

    /**
     * Child items created here carry the index given to them; a top-level item defaults to 0.
     */
    public HeaderItem(String heading, int index) {
        super();
        this.heading = heading;
        this.index = index;
        if (this.heading.isEmpty()) {
            type = EMPTY;
        } else {
            if (Property.isNumeric(this.heading)) { // NUMBER
                type = NUMERIC;
                object = Property.toDouble(this.heading);
            } else if (Property.isChar(this.heading)) { // STRING
                type = STRING;
                // The first and last characters, the quotes, are dropped; a heading of two or
                // fewer characters gives an empty string.
                object = (this.heading.length() > 2) ? this.heading.substring(1, this.heading.length() - 1) : "";
            } else if (Property.isAlphaNumeric(this.heading)) { // ALPHANUMERIC
                // Word operators are stored as their symbolic form, so a formula rebuilt from its
                // tags gets a form that RJ and Criteria can evaluate.
                if ("and".equals(this.heading)) {
                    type = OPERATOR;
                    object = "&&";
                } else if ("or".equals(this.heading)) {
                    type = OPERATOR;
                    object = "||";
                } else if ("xor".equals(this.heading)) {
                    type = OPERATOR;
                    object = "^^";
                } else {
                    type = ALPHA_NUMERIC;
                }
            } else if (this.heading.toLowerCase().startsWith("regex(")) { // REGEX(regex,value,n)
                type = REGEX;
                this.arguments = getArguments(this.heading);
                // The pattern is compiled only when a value argument follows it; otherwise pattern
                // stays null and getValue returns null.
                if (this.arguments.length > 1) {
                    pattern = Pattern.compile(this.arguments[0].toString());
                }
            } else if (this.heading.matches(PATTERN_CHILD_STATISTIC)) { // CHILD.FUNCTION(ARGUMENT)
                type = CHILD_STATISTIC;
                // For sub.mean(x,y), root is sub, instruction is mean and arg is [x, y]; the child
                // function is looked up by name and argument count.
                int n = this.heading.indexOf(".");
                this.root = this.heading.substring(0, n);
                this.instruction = this.heading.substring(n + 1, this.heading.indexOf("("));
                this.arguments = getArguments(this.heading);
                this.arg = toString(arguments);
                this.childFunction = HeaderFunction.getFunction(instruction, this.arg.length);
            } else if (this.heading.matches(PATTERN_FUNCTION)) { // FUNCTION(ARGUMENT)
                type = FUNCTION;
                this.instruction = this.heading.substring(0, this.heading.indexOf("("));
                this.arguments = getArguments(this.heading);
                this.arg = toString(arguments);
                // A name with no matching function of that arity leaves function null, and
                // getValue then returns null.
                this.function = ExtendedDoubleEvaluator.getFunction(instruction, this.arg.length);
            } else if (this.heading.matches(PATTERN_PROPERTY)) { // PROPERTY.CHILD
                type = PROPERTY;
                this.root = this.heading.substring(0, this.heading.indexOf("."));
                this.instruction = this.heading.substring(this.heading.indexOf(".") + 1, this.heading.length());
            } else if (Property.isFormula(this.heading)) { // FORMULA
                type = FORMULA;
                // Only the parameter copy is rewritten; the final field keeps the text as written,
                // which getHeading and toString return.
                heading = heading.replace(" & ", " && ");
                heading = heading.replace(" | ", " || ");
                int n = 0;
                // LOOK FOR AND DETECT ALL INSTRUCTIONS
                // OF THE FORMULA. REPLACE THEM BY A TAG
                ArrayList<HeaderItem> itemList = new ArrayList<>();
                // Each distinct match gets one tag, numbered in discovery order, and replaceByTag
                // swaps every occurrence of it; the set removes duplicates so a repeated
                // instruction is evaluated once.
                for (String regex : PATTERNS) {
                    Matcher m = Pattern.compile(regex).matcher(heading);
                    Set<String> strings = new HashSet<>();
                    while (m.find()) {
                        strings.add(m.group());
                    }
                    for (String s : strings) {
                        HeaderItem h = new HeaderItem(s, n++);
                        heading = h.replaceByTag(heading);
                        itemList.add(h);
                    }
                }
                // PARSE THE RESULTING FORMULA
                int start = 0;
                int tagStart = 0;
                boolean inTag = false;
                int l = heading.length();
                ArrayList<Part> parts = new ArrayList<>();
                // For the text {0} + 2 this yields three parts: an empty text, index 0, and the
                // text " + 2".
                for (int i = 0; i < l; i++) {
                    char c = heading.charAt(i);
                    if (c == '{') {
                        // The text since the last closing brace is saved before the tag starts; it
                        // may be empty.
                        parts.add(new Part(heading.substring(start, i)));
                        inTag = true;
                        tagStart = i;
                    } else if (c == '}' && inTag) {
                        parts.add(new Part(Integer.parseInt(heading.substring(tagStart + 1, i))));
                        inTag = false;
                        start = i + 1;
                    } else if (i == (l - 1)) {
                        parts.add(new Part(heading.substring(start, i + 1)));
                    }
                }
                this.formula = parts.toArray(new Part[]{});
                // itemList order matches the tag numbers, so a Part's index addresses the right
                // child in arguments.
                this.arguments = itemList.toArray(new HeaderItem[]{});
            } else {
                type = ALPHA_NUMERIC;
            }
        }
    }

    public int getIndex() {
        return index;
    }

    public String getHeading() {
        return heading;
    }

    public String getTag() {
        return "{" + index + "}";
    }

    public String replaceByTag(String s) {
        // Only a whole instruction is replaced: area is left inside area2, and the operator and
        // inside island.
        return s.replaceAll("(?<![\\w.])" + Pattern.quote(heading) + "(?![\\w.])", getTag());
    }

    /**
     * When the value is null the tag is left in place, which getValue treats as an unresolved
     * expression.
     */
    public String replaceByValue(String s, Result result, Data data) {
        Object o = getValue(result, data);
        return (o != null) ? s.replace(getTag(), Property.toString(o)) : s;
    }

    public static String[] toString(HeaderItem[] a) {
        ArrayList<String> m = new ArrayList<>();
        for (HeaderItem h : a) {
            m.add(h.toString());
        }
        return m.toArray(new String[]{});
    }

    /**
     * A heading containing () gives one EMPTY item, so a call with no arguments still has an
     * argument count of 1.
     */
    public static HeaderItem[] getArguments(String h) {
        ArrayList<HeaderItem> m = new ArrayList<>();
        String args = (h.contains("()")) ? "" : h.substring(h.indexOf("(") + 1, h.lastIndexOf(")"));
        if (args.contains(ARG_CHAR)) {
            for (String arg : args.split(ARG_CHAR)) {
                m.add(new HeaderItem(arg));
            }
        } else {
            m.add(new HeaderItem(args));
        }
        return m.toArray(new HeaderItem[]{});
    }

    /**
     * String literals return their unquoted text, so the arg arrays hold raw values rather than
     * quoted ones.
     */
    public String toString() {
        switch (this.type) {
            case STRING:
                return object.toString();
            default:
                return heading;
        }
    }

    /**
     * Result may be null; only the child statistic and property kinds use it, and they return null
     * or fall back to Data when it is missing.
     */
    public Object getValue(Result result, Data data) {
        switch (this.type) {
            case NUMERIC:
                return object;
            case STRING:
                return object;
            case ALPHA_NUMERIC:
                return data.get(heading);
            case OPERATOR:
                return object;
            case REGEX:
                if (this.pattern != null) {
                    Object input = this.arguments[1].getValue(result, data);
                    String value = (input != null) ? input.toString() : "";
                    // The third argument picks the nth match, counted from 1; with pattern (\d+),
                    // value a1b22 and n 2 the loop returns 22. Fewer matches, or an empty value,
                    // give null.
                    int n = (this.arguments.length > 2) ? Integer.parseInt(this.arguments[2].toString()) : 1;
                    String group = null;
                    int i = 1;
                    if (!value.isEmpty()) {
                        Matcher matcher = this.pattern.matcher(value);
                        while (matcher.find()) {
                            if (i == n) {
                                // Only capture group 1 is returned, so the pattern needs at least
                                // one group.
                                group = matcher.group(1);
                                break;
                            }
                            i++;
                        }
                    }
                    return group;
                }
                return null;
            case FUNCTION:
                if (this.function != null) {
                    ArrayList<Object> m = new ArrayList<>();
                    for (HeaderItem h : this.arguments) {
                        m.add(h.getValue(result, data));
                    }
                    // Argument values are evaluated first and passed in order to the shared
                    // evaluator.
                    return RJ.evaluator.evaluate(this.function, m.iterator());
                }
                return null;
            case FORMULA: {
                // All children are evaluated before assembly; each value is written in place of
                // its tag through Property.toString.
                Object[] values = new Object[this.arguments.length];
                for (int j = 0; j < this.arguments.length; j++) {
                    values[j] = this.arguments[j].getValue(result, data);
                }
                StringBuilder b = new StringBuilder();
                for (Part p : formula) {
                    if (p.isString()) {
                        b.append(p.text);
                    } else if (p.isIndex()) {
                        b.append(Property.toString(values[p.index]));
                    }
                }
                String expression = b.toString();
                // A brace left in the text means a tag was not replaced, so the expression is not
                // evaluated and null is returned.
                if (!expression.isEmpty() && !expression.contains("{")) {
                    if (Property.isCriteria(expression)) {
                        return Criteria.evalCriteria(expression);
                    } else if (Property.isEquation(expression)) {
                        // A NaN in an equation yields null instead of being passed to the
                        // evaluator.
                        if (expression.contains("NaN")) {
                            return null;
                        }
                        try {
                            return RJ.evaluate(expression);
                        } catch (IllegalArgumentException e) {
                            RJ.showError("Heading.getValue  [" + expression + "] : " + e, e);
                            return null;
                        }
                    } else if (Property.isNumeric(expression)) {
                        return Double.valueOf(expression);
                    } else {
                        return expression;
                    }
                }
                return null;
            }
            case CHILD_STATISTIC:
                if (this.childFunction != null && result != null) {
                    // Sub-results are fetched with the flag true; the statistic is computed over
                    // them for the current data id.
                    Result subResult = (this.root.isEmpty()) ? result : result.getSubResult(this.root, true);
                    return this.childFunction.getValue(subResult, data.id, this.arg);
                }
                return null;
            case PROPERTY:
                // A value stored directly under the full path or under the root name in the row
                // takes priority over any lookup in Result.
                if (data.contains(heading) || data.contains(root)) {
                    return data.get(heading);
                } else if (result != null) {
                    // When root names a sub-result, the instruction column is read from it for
                    // this data id and reduced with Geometry.mean.
                    if (result.containsSubResult(root)) {
                        Result subResult = result.getSubResult(root);
                        if (subResult != null) {
                            return Geometry.mean(subResult.getDataD(instruction, data.id));
                        } else {
                            return null;
                        }
                    } else {
                        // Otherwise the root refers to this row when it matches the result name,
                        // ignoring case, or else to an ancestor row found through getParentData.
                        Data rootData = (result.getName().toLowerCase().equals(root.toLowerCase())) ? data
                                : result.getParentData(data, this.root);
                        if (rootData != null) {
                            if (instruction.equals("INDEX")) {
                                return rootData.getIndex();
                            } else {
                                // The value is copied so the caller gets a separate instance from
                                // the stored one.
                                return duplicateObject(rootData.get(instruction));
                            }
                        } else {
                            return null;
                        }
                    }
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * Serializable objects are deep-copied by serializing and deserializing them; any other object
     * is returned as the same reference.
     */
    public static Object duplicateObject(Object o) {
        if (o instanceof Serializable) {
            return SerializationUtils.clone((Serializable) o);
        }
        return o;
    }

    /**
     * One piece of a formula: either literal text with index -1, or a tag reference with null
     * text.
     */
    public class Part implements Serializable {
        public final int index;
        public final String text;

        public Part(String text) {
            this.text = text;
            this.index = -1;
        }

        public Part(int index) {
            this.text = null;
            this.index = index;
        }

        public boolean isString() {
            return (text != null);
        }

        public boolean isIndex() {
            return index >= 0;
        }
    }
}
