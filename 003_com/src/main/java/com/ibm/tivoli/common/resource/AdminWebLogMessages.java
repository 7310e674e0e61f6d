/*
 * Supplies a fixed table of log message texts keyed by message ID, exposed through the standard
 * ListResourceBundle lookup. Each ID is declared as a public String constant whose value is its
 * own name, so callers can pass the constant as the key. The contents array pairs each constant
 * with a text that starts with that same ID and a space, followed by wording that may carry
 * positional placeholders such as {0}. ListResourceBundle calls getContents on the first lookup
 * and builds its key map from the pairs; after that, getString or getObject return the stored
 * text.
 */
package com.ibm.tivoli.common.resource;

import java.util.ListResourceBundle;

/**
 *   This class is the Resource Bundle for the localization of AdminWeb log messages, of which
 *   the message IDs are in the key value range FROM CYNVE0020E to CYNVE1940E.
 */
public class AdminWebLogMessages extends ListResourceBundle
{
	/**
	 * A public no-argument constructor lets ResourceBundle.getBundle create the bundle by
	 * reflection; it adds no state because all data lives in the static contents array.
	 */
	public AdminWebLogMessages() { super(); }

	/**
	 * Kept as a public constant but not used as a key in any contents pair, so getString cannot
	 * return it and it does not appear in the bundle's key set.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5724-L62 (C) Copyright IBM Corp. 2005. All Rights Reserved US Government Users Restricted Rights - Use, duplication, or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Holds this class's fully qualified name, the form ResourceBundle.getBundle accepts as a base
	 * name; nothing ties the string to the real class, so moving or renaming the class means
	 * editing it by hand.
	 */
	public static final String CLASS_NAME = "com.ibm.tivoli.common.resource.AdminWebLogMessages";
	/**
	 * Every ID constant below holds a string equal to its own field name, e.g. CYNVE0020E holds
	 * "CYNVE0020E", so getString(CYNVE0020E) and getString("CYNVE0020E") find the same entry; a
	 * constant only becomes a lookup key if a pair in contents uses it.
	 */
	public static final String CYNVE0020E = "CYNVE0020E";
	public static final String CYNVE0021E = "CYNVE0021E";
	public static final String CYNVE0022E = "CYNVE0022E";
	/**
	 * The final letter is part of the key, so getString must be given the full ID including it; an
	 * ID with the same digits but a different last letter is a separate entry.
	 */
	public static final String CYNVE0023I = "CYNVE0023I";
	public static final String CYNVE0024E = "CYNVE0024E";
	/**
	 * Among the 0030E to 0052I texts, 0031I, 0045E, 0046E, 0047I and 0048I take no arguments,
	 * while the others each take one value in {0}.
	 */
	public static final String CYNVE0030E = "CYNVE0030E";
	public static final String CYNVE0031I = "CYNVE0031I";
	public static final String CYNVE0032E = "CYNVE0032E";
	public static final String CYNVE0040E = "CYNVE0040E";
	public static final String CYNVE0041E = "CYNVE0041E";
	public static final String CYNVE0042E = "CYNVE0042E";
	public static final String CYNVE0043E = "CYNVE0043E";
	public static final String CYNVE0044E = "CYNVE0044E";
	public static final String CYNVE0045E = "CYNVE0045E";
	public static final String CYNVE0046E = "CYNVE0046E";
	public static final String CYNVE0047I = "CYNVE0047I";
	public static final String CYNVE0048I = "CYNVE0048I";
	/**
	 * CYNVE0050E and CYNVE0070E, and likewise 0051E and 0071E, have identical texts; they stay
	 * separate entries because lookup is by key only, so editing one text leaves the other as it
	 * was.
	 */
	public static final String CYNVE0050E = "CYNVE0050E";
	public static final String CYNVE0051E = "CYNVE0051E";
	public static final String CYNVE0052I = "CYNVE0052I";
	/**
	 * From 0060E to 0081I, only 0061I, 0063I, 0070E, 0071E and 0073I take a {0} role name; the
	 * rest are fixed sentences. 0061I and 0063I carry the same wording.
	 */
	public static final String CYNVE0060E = "CYNVE0060E";
	public static final String CYNVE0061I = "CYNVE0061I";
	public static final String CYNVE0062I = "CYNVE0062I";
	public static final String CYNVE0063I = "CYNVE0063I";
	public static final String CYNVE0070E = "CYNVE0070E";
	public static final String CYNVE0071E = "CYNVE0071E";
	public static final String CYNVE0072E = "CYNVE0072E";
	public static final String CYNVE0073I = "CYNVE0073I";
	public static final String CYNVE0080I = "CYNVE0080I";
	public static final String CYNVE0081I = "CYNVE0081I";
	/**
	 * The 0110 series has no CYNVE0112E; getString("CYNVE0112E") finds nothing here and, unless a
	 * parent bundle supplies that key, ResourceBundle throws MissingResourceException instead of
	 * returning null.
	 */
	public static final String CYNVE0110E = "CYNVE0110E";
	public static final String CYNVE0111E = "CYNVE0111E";
	public static final String CYNVE0113E = "CYNVE0113E";
	public static final String CYNVE0114I = "CYNVE0114I";
	public static final String CYNVE0120E = "CYNVE0120E";
	public static final String CYNVE0121E = "CYNVE0121E";
	public static final String CYNVE0122E = "CYNVE0122E";
	public static final String CYNVE0123E = "CYNVE0123E";
	public static final String CYNVE0124I = "CYNVE0124I";
	/**
	 * The 0130E through 0158E texts each take one value in {0}, placed where the rejected input is
	 * named; e.g. the 0133E text formatted with "32" by java.text.MessageFormat reads "CYNVE0133E
	 * Day is not valid: 32 ", keeping the trailing space from the stored text.
	 */
	public static final String CYNVE0130E = "CYNVE0130E";
	public static final String CYNVE0131E = "CYNVE0131E";
	public static final String CYNVE0132E = "CYNVE0132E";
	public static final String CYNVE0133E = "CYNVE0133E";
	public static final String CYNVE0134E = "CYNVE0134E";
	public static final String CYNVE0135E = "CYNVE0135E";
	public static final String CYNVE0136E = "CYNVE0136E";
	public static final String CYNVE0137E = "CYNVE0137E";
	public static final String CYNVE0138E = "CYNVE0138E";
	public static final String CYNVE0139E = "CYNVE0139E";
	public static final String CYNVE0140E = "CYNVE0140E";
	public static final String CYNVE0141E = "CYNVE0141E";
	public static final String CYNVE0142E = "CYNVE0142E";
	public static final String CYNVE0143E = "CYNVE0143E";
	public static final String CYNVE0144E = "CYNVE0144E";
	public static final String CYNVE0145E = "CYNVE0145E";
	public static final String CYNVE0146E = "CYNVE0146E";
	public static final String CYNVE0147E = "CYNVE0147E";
	public static final String CYNVE0148E = "CYNVE0148E";
	public static final String CYNVE0149E = "CYNVE0149E";
	public static final String CYNVE0150E = "CYNVE0150E";
	public static final String CYNVE0151E = "CYNVE0151E";
	public static final String CYNVE0152E = "CYNVE0152E";
	public static final String CYNVE0153E = "CYNVE0153E";
	public static final String CYNVE0154E = "CYNVE0154E";
	public static final String CYNVE0155E = "CYNVE0155E";
	public static final String CYNVE0156E = "CYNVE0156E";
	public static final String CYNVE0157E = "CYNVE0157E";
	public static final String CYNVE0158E = "CYNVE0158E";
	public static final String CYNVE0159I = "CYNVE0159I";
	/**
	 * CYNVE0162I and CYNVE0163E use two placeholders, {0} where the server is named and {1} where
	 * the probe ID is named, so a caller formatting them must pass the arguments in that order.
	 */
	public static final String CYNVE0162I = "CYNVE0162I";
	public static final String CYNVE0163E = "CYNVE0163E";
	public static final String CYNVE0164I = "CYNVE0164I";
	/**
	 * Of the 0170E to 0184E entries, only 0172I, 0182E, 0183E, 0182I and 0183I use placeholders;
	 * the others are fixed sentences and need no arguments.
	 */
	public static final String CYNVE0170E = "CYNVE0170E";
	public static final String CYNVE0171E = "CYNVE0171E";
	public static final String CYNVE0172E = "CYNVE0172E";
	public static final String CYNVE0173E = "CYNVE0173E";
	public static final String CYNVE0174E = "CYNVE0174E";
	/**
	 * CYNVE0172I shares its digits with CYNVE0172E; the differing last letter makes them two keys,
	 * and declaring it after 0174E has no effect on lookup.
	 */
	public static final String CYNVE0172I = "CYNVE0172I";
	public static final String CYNVE0180E = "CYNVE0180E";
	public static final String CYNVE0181E = "CYNVE0181E";
	public static final String CYNVE0182E = "CYNVE0182E";
	public static final String CYNVE0183E = "CYNVE0183E";
	public static final String CYNVE0184E = "CYNVE0184E";
	/**
	 * CYNVE0183I and CYNVE0182I likewise pair with the E entries of the same digits; 0183I takes
	 * two arguments, the property in {0} and the server in {1}, while 0182I takes one.
	 */
	public static final String CYNVE0183I = "CYNVE0183I";
	public static final String CYNVE0182I = "CYNVE0182I";
	/**
	 * The 0190E to 0209I range repeats the name-not-valid and already-exists texts in three sets
	 * (0190E/0191E, 0200E/0201E, 0203E/0204E) under separate keys; 0193I and 0206I each take two
	 * arguments, {0} then {1}.
	 */
	public static final String CYNVE0190E = "CYNVE0190E";
	public static final String CYNVE0191E = "CYNVE0191E";
	public static final String CYNVE0192E = "CYNVE0192E";
	public static final String CYNVE0193I = "CYNVE0193I";
	public static final String CYNVE0200E = "CYNVE0200E";
	public static final String CYNVE0201E = "CYNVE0201E";
	public static final String CYNVE0202I = "CYNVE0202I";
	public static final String CYNVE0203E = "CYNVE0203E";
	public static final String CYNVE0204E = "CYNVE0204E";
	public static final String CYNVE0205I = "CYNVE0205I";
	public static final String CYNVE0206I = "CYNVE0206I";
	/**
	 * CYNVE1206W sits among the 0206 and 0207 entries and is the only ID here ending in W; its
	 * text takes one argument, the configuration in {0}.
	 */
	public static final String CYNVE1206W = "CYNVE1206W";
	public static final String CYNVE0207I = "CYNVE0207I";
	public static final String CYNVE0208I = "CYNVE0208I";
	public static final String CYNVE0209I = "CYNVE0209I";
	/**
	 * Each text from 0250E to 0266E takes a single {0} argument, while 0267I takes none;
	 * formatting a no-placeholder text with extra arguments through MessageFormat leaves it as
	 * stored.
	 */
	public static final String CYNVE0250E = "CYNVE0250E";
	public static final String CYNVE0251E = "CYNVE0251E";
	public static final String CYNVE0252E = "CYNVE0252E";
	public static final String CYNVE0253E = "CYNVE0253E";
	public static final String CYNVE0254E = "CYNVE0254E";
	public static final String CYNVE0255E = "CYNVE0255E";
	public static final String CYNVE0256E = "CYNVE0256E";
	public static final String CYNVE0257E = "CYNVE0257E";
	public static final String CYNVE0258E = "CYNVE0258E";
	public static final String CYNVE0259E = "CYNVE0259E";
	public static final String CYNVE0260E = "CYNVE0260E";
	public static final String CYNVE0261E = "CYNVE0261E";
	public static final String CYNVE0262E = "CYNVE0262E";
	public static final String CYNVE0263E = "CYNVE0263E";
	public static final String CYNVE0264E = "CYNVE0264E";
	public static final String CYNVE0265E = "CYNVE0265E";
	public static final String CYNVE0266E = "CYNVE0266E";
	public static final String CYNVE0267I = "CYNVE0267I";
	/**
	 * CYNVE0271I and CYNVE0272E take three arguments in order host {0}, port {1}, community {2};
	 * e.g. formatting 0271I with "host1", "162", "public" gives "CYNVE0271I Testing SNMP message
	 * sent to host1 on port 162 with community public passed."
	 */
	public static final String CYNVE0270E = "CYNVE0270E";
	public static final String CYNVE0271I = "CYNVE0271I";
	public static final String CYNVE0272E = "CYNVE0272E";
	public static final String CYNVE0273E = "CYNVE0273E";
	/**
	 * Each schedule text from 0280E to 0293I takes exactly one {0} argument, naming the schedule
	 * or the target it was added to, per its wording.
	 */
	public static final String CYNVE0280E = "CYNVE0280E";
	public static final String CYNVE0281I = "CYNVE0281I";
	public static final String CYNVE0282E = "CYNVE0282E";
	public static final String CYNVE0283E = "CYNVE0283E";
	public static final String CYNVE0284I = "CYNVE0284I";
	public static final String CYNVE0285I = "CYNVE0285I";
	public static final String CYNVE0290E = "CYNVE0290E";
	public static final String CYNVE0291E = "CYNVE0291E";
	public static final String CYNVE0292E = "CYNVE0292E";
	public static final String CYNVE0293I = "CYNVE0293I";
	/**
	 * The 0301E-0303E, 0311E-0313E and 0321E-0323E sets carry the same three sampling-rate texts,
	 * apart from capitalization, under separate keys; of 0304I, 0314I and 0324I only 0314I takes
	 * an argument.
	 */
	public static final String CYNVE0301E = "CYNVE0301E";
	public static final String CYNVE0302E = "CYNVE0302E";
	public static final String CYNVE0303E = "CYNVE0303E";
	public static final String CYNVE0304I = "CYNVE0304I";
	public static final String CYNVE0311E = "CYNVE0311E";
	public static final String CYNVE0312E = "CYNVE0312E";
	public static final String CYNVE0313E = "CYNVE0313E";
	public static final String CYNVE0314I = "CYNVE0314I";
	public static final String CYNVE0321E = "CYNVE0321E";
	public static final String CYNVE0322E = "CYNVE0322E";
	public static final String CYNVE0323E = "CYNVE0323E";
	public static final String CYNVE0324I = "CYNVE0324I";
	/**
	 * The 0431I to 0438I texts take no arguments; 0432I and 0433I carry the same wording under
	 * separate keys.
	 */
	public static final String CYNVE0431I = "CYNVE0431I";
	public static final String CYNVE0432I = "CYNVE0432I";
	public static final String CYNVE0433I = "CYNVE0433I";
	public static final String CYNVE0434I = "CYNVE0434I";
	public static final String CYNVE0435I = "CYNVE0435I";
	public static final String CYNVE0436I = "CYNVE0436I";
	public static final String CYNVE0437I = "CYNVE0437I";
	public static final String CYNVE0438I = "CYNVE0438I";
	public static final String CYNVE0439E = "CYNVE0439E";
	/**
	 * CYNVE0413I is declared after the 0430s; order in this list and in contents does not matter
	 * because ListResourceBundle copies the pairs into a key map before answering lookups.
	 */
	public static final String CYNVE0413I = "CYNVE0413I";
	public static final String CYNVE0420E = "CYNVE0420E";
	public static final String CYNVE0421E = "CYNVE0421E";
	public static final String CYNVE0422E = "CYNVE0422E";
	public static final String CYNVE0423E = "CYNVE0423E";
	public static final String CYNVE0424E = "CYNVE0424E";
	public static final String CYNVE0425E = "CYNVE0425E";
	public static final String CYNVE0426E = "CYNVE0426E";
	public static final String CYNVE0427E = "CYNVE0427E";
	public static final String CYNVE0428I = "CYNVE0428I";
	public static final String CYNVE0429I = "CYNVE0429I";
	/**
	 * CYNVE1430I has the same text as CYNVE0429I; both take the component link in {0}.
	 */
	public static final String CYNVE1430I = "CYNVE1430I";
	public static final String CYNVE1431E = "CYNVE1431E";
	/**
	 * Most Web server texts from 0950E to 0962I take one {0} argument; CYNVE0954I takes two, host
	 * name then port number, and 0951E and 0952E take none.
	 */
	public static final String CYNVE0950E = "CYNVE0950E";
	public static final String CYNVE0951E = "CYNVE0951E";
	public static final String CYNVE0952E = "CYNVE0952E";
	public static final String CYNVE0953E = "CYNVE0953E";
	public static final String CYNVE0954I = "CYNVE0954I";
	public static final String CYNVE0955E = "CYNVE0955E";
	public static final String CYNVE0956E = "CYNVE0956E";
	public static final String CYNVE0960E = "CYNVE0960E";
	public static final String CYNVE0961E = "CYNVE0961E";
	public static final String CYNVE0962I = "CYNVE0962I";
	/**
	 * CYNVE1020E has the same text as CYNVE0952E under a different key.
	 */
	public static final String CYNVE1020E = "CYNVE1020E";
	/**
	 * Adding an ID needs both a constant here and a matching pair in contents; a constant with no
	 * pair resolves to nothing and getString on it throws MissingResourceException.
	 */
	public static final String CYNVE1940E = "CYNVE1940E";

	/**
	 * ListResourceBundle calls this when it first needs a key, copies each pair into its own
	 * lookup map, and then answers getString, getObject and getKeys from that map; a
	 * locale-specific bundle sharing this base name falls back here for keys it lacks. The shared
	 * static array itself is returned.
	 */
	public Object[][] getContents() { return contents; }

	/**
	 * Each row must be a two-element array with a String key first and the text second;
	 * ListResourceBundle rejects a null key or value with NullPointerException. Each text is the
	 * key, one space, then the message, so getString("CYNVE0023I") returns "CYNVE0023I Account
	 * deleted successfully." and the ID already appears in the text without the caller adding it.
	 */
	private static final Object[][] contents = {

		{CYNVE0020E, CYNVE0020E + " " + "Cannot delete account."},
		{CYNVE0021E, CYNVE0021E + " " + "Cannot delete Admin account."},
		{CYNVE0022E, CYNVE0022E + " " + "Cannot delete account, because it is connected to a report."},
		{CYNVE0023I, CYNVE0023I + " " + "Account deleted successfully."},
		{CYNVE0024E, CYNVE0024E + " " + "Cannot delete account, because it is connected to a trap."},
		{CYNVE0030E, CYNVE0030E + " " + "User Name: {0} already exists"},
		{CYNVE0031I, CYNVE0031I + " " + "User account created."},
		{CYNVE0032E, CYNVE0032E + " " + "User Name: {0} already exists on the system."},
		{CYNVE0040E, CYNVE0040E + " " + "First Name: {0} is not valid."},
		{CYNVE0041E, CYNVE0041E + " " + "Last Name: {0} is not valid."},
		{CYNVE0042E, CYNVE0042E + " " + "User Name: {0} is not valid."},
		{CYNVE0043E, CYNVE0043E + " " + "OS User Name: {0} is not valid."},
		{CYNVE0044E, CYNVE0044E + " " + "Email: {0} entered is not valid."},
		{CYNVE0045E, CYNVE0045E + " " + "Role is not selected."},
		{CYNVE0046E, CYNVE0046E + " " + "Account form validation failed."},
		{CYNVE0047I, CYNVE0047I + " " + "Account form validation successful."},
		{CYNVE0048I, CYNVE0048I + " " + "Account modified."},
		{CYNVE0050E, CYNVE0050E + " " + "Invalid Role Name: {0}."},
		{CYNVE0051E, CYNVE0051E + " " + "Role Name: {0} already exists."},
		{CYNVE0052I, CYNVE0052I + " " + "Role: {0}created."},
		{CYNVE0060E, CYNVE0060E + " " + "Choose role to delete."},
		{CYNVE0061I, CYNVE0061I + " " + "Role: {0} deleted."},
		{CYNVE0062I, CYNVE0062I + " " + "Role changed."},
		{CYNVE0063I, CYNVE0063I + " " + "Role: {0} deleted."},
		{CYNVE0070E, CYNVE0070E + " " + "Invalid Role Name: {0}."},
		{CYNVE0071E, CYNVE0071E + " " + "Role Name: {0} already exists."},
		{CYNVE0072E, CYNVE0072E + " " + "Choose a role."},
		{CYNVE0073I, CYNVE0073I + " " + "Role: {0} duplicated."},
		{CYNVE0080I, CYNVE0080I + " " + "Account does not exist."},
		{CYNVE0081I, CYNVE0081I + " " + "Account modified."},
		{CYNVE0110E, CYNVE0110E + " " + "Group name is NULL."},
		{CYNVE0111E, CYNVE0111E + " " + "Invalid group name: {0} "},
		{CYNVE0113E, CYNVE0113E + " " + "Group name: {0} already exists."},
		{CYNVE0114I, CYNVE0114I + " " + "Server group: {0} created/modified."},
		{CYNVE0120E, CYNVE0120E + " " + "Group name is not selected."},
		{CYNVE0121E, CYNVE0121E + " " + "Group name is NULL or blank."},
		{CYNVE0122E, CYNVE0122E + " " + "Invalid group name: {0} "},
		{CYNVE0123E, CYNVE0123E + " " + "Group name: {0} already exists."},
		{CYNVE0124I, CYNVE0124I + " " + "Server group: {0} duplicated."},
		{CYNVE0130E, CYNVE0130E + " " + "Threshold 1 is not valid: {0} "},
		{CYNVE0131E, CYNVE0131E + " " + "Threshold 2 is not valid: {0} "},
		{CYNVE0132E, CYNVE0132E + " " + "Threshold is not valid: {0} "},
		{CYNVE0133E, CYNVE0133E + " " + "Day is not valid: {0} "},
		{CYNVE0134E, CYNVE0134E + " " + "Start date is not valid: {0} "},
		{CYNVE0135E, CYNVE0135E + " " + "End date is not valid: {0} "},
		{CYNVE0136E, CYNVE0136E + " " + "Date range is not valid: {0} "},
		{CYNVE0137E, CYNVE0137E + " " + "Response time is not valid: {0} "},
		{CYNVE0138E, CYNVE0138E + " " + "Gateway is not valid: {0} "},
		{CYNVE0139E, CYNVE0139E + " " + "Portal page response time is not valid: {0} "},
		{CYNVE0140E, CYNVE0140E + " " + "Authentication response time is not valid: {0} "},
		{CYNVE0141E, CYNVE0141E + " " + "Authorization response time is not valid: {0} "},
		{CYNVE0142E, CYNVE0142E + " " + "Model building response time is not valid: {0} "},
		{CYNVE0143E, CYNVE0143E + " " + "Page loading response time is not valid: {0} "},
		{CYNVE0144E, CYNVE0144E + " " + "Portlets baseline response time is not valid: {0} "},
		{CYNVE0145E, CYNVE0145E + " " + "Gateway servlet response time threshold is not valid: {0} "},
		{CYNVE0146E, CYNVE0146E + " " + "Portal Pages Response Time Threshold is not valid: {0} "},
		{CYNVE0147E, CYNVE0147E + " " + "Authentication response time threshold is not valid: {0} "},
		{CYNVE0148E, CYNVE0148E + " " + "Authorization response time threshold is not valid: {0} "},
		{CYNVE0149E, CYNVE0149E + " " + "Model building response time threshold is not valid: {0} "},
		{CYNVE0150E, CYNVE0150E + " " + "Page loading response time threshold is not valid: {0} "},
		{CYNVE0151E, CYNVE0151E + " " + "Portlets response time threshold 1 is not valid: {0} "},
		{CYNVE0152E, CYNVE0152E + " " + "Gateway servlet response time threshold indicator 2 is not valid:{0} "},
		{CYNVE0153E, CYNVE0153E + " " + "Portal pages response time threshold indicator 2 is not valid:{0} "},
		{CYNVE0154E, CYNVE0154E + " " + "Authentication response time threshold indicator 2 is not valid:{0} "},
		{CYNVE0155E, CYNVE0155E + " " + "Authorization response time threshold indicator 2 is not valid:{0} "},
		{CYNVE0156E, CYNVE0156E + " " + "Model building response time threshold indicator 2 is not valid:{0} "},
		{CYNVE0157E, CYNVE0157E + " " + "Page loading response time threshold indicator 2 is not valid:{0} "},
		{CYNVE0158E, CYNVE0158E + " " + "Portlets response time threshold indicator 2 is not valid: {0} "},
		{CYNVE0159I, CYNVE0159I + " " + "Validation successful."},
		{CYNVE0162I, CYNVE0162I + " " + "Pinging server {0} whose ProbeID is {1} is successful."},
		{CYNVE0163E, CYNVE0163E + " " + "Failed to ping server {0} whose ProbeID is {1}."},
		{CYNVE0164I, CYNVE0164I + " " + "Group {0} deleted successfully."},
		{CYNVE0170E, CYNVE0170E + " " + "Configuration object is not selected."},
		{CYNVE0171E, CYNVE0171E + " " + "Server is not selected for configuration."},
		{CYNVE0172E, CYNVE0172E + " " + "The limit of data collectors to be monitored has been exceeded."},
		{CYNVE0173E, CYNVE0173E + " " + "CICS and IMS servers are not monitored by ITCAM Basic."},
		{CYNVE0174E, CYNVE0174E + " " + "z/OS servers are not supported by ITCAM Basic."},
		{CYNVE0172I, CYNVE0172I + " " + "Data Collector server: {0} is configured."},
		{CYNVE0180E, CYNVE0180E + " " + "No servers are selected for unconfiguring."},
		{CYNVE0181E, CYNVE0181E + " " + "Data Collector configuration error."},
		{CYNVE0182E, CYNVE0182E + " " + "Server with ID {0} is unavailable."},
		{CYNVE0183E, CYNVE0183E + " " + "Security property is not valid: {0}."},
		{CYNVE0184E, CYNVE0184E + " " + "Kernel is unavailable."},
		{CYNVE0183I, CYNVE0183I + " " + "The security property:{0}has been saved for server: {1} "},
		{CYNVE0182I, CYNVE0182I + " " + "Data Collector server: {0} is unconfigured."},
		{CYNVE0190E, CYNVE0190E + " " + "Configuration object name is not valid: {0} "},
		{CYNVE0191E, CYNVE0191E + " " + "Configuration object: {0} already exists."},
		{CYNVE0192E, CYNVE0192E + " " + "Configuration object not selected."},
		{CYNVE0193I, CYNVE0193I + " " + "Configuration object {0} is duplicated as: {1} "},
		{CYNVE0200E, CYNVE0200E + " " + "Configuration object name is not valid: {0} "},
		{CYNVE0201E, CYNVE0201E + " " + "Configuration object: {0} already exists."},
		{CYNVE0202I, CYNVE0202I + " " + "Configuration object: {0} is modified."},
		{CYNVE0203E, CYNVE0203E + " " + "Configuration object name is not valid: {0} "},
		{CYNVE0204E, CYNVE0204E + " " + "Configuration object: {0} already exists."},
		{CYNVE0205I, CYNVE0205I + " " + "Configuration object: {0} is created."},
		{CYNVE0206I, CYNVE0206I + " " + "Configuration object: {0} is applied to Probe server: {1} "},
		{CYNVE1206W, CYNVE1206W + " " + "No Data Collector is selected to apply configuration: {0} "},
		{CYNVE0207I, CYNVE0207I + " " + "Configuration object: {0} is deleted."},
		{CYNVE0208I, CYNVE0208I + " " + "Disabling Probe: {0} "},
		{CYNVE0209I, CYNVE0209I + " " + "Enabling Probe: {0} "},
		{CYNVE0250E, CYNVE0250E + " " + "Polling Frequency is not valid: {0} "},
		{CYNVE0251E, CYNVE0251E + " " + "Level one Sampling Rate is not valid: {0} "},
		{CYNVE0252E, CYNVE0252E + " " + "Level two Sampling Rate is not valid: {0} "},
		{CYNVE0253E, CYNVE0253E + " " + "Level three Sampling Rate is not valid: {0} "},
		{CYNVE0254E, CYNVE0254E + " " + "Max Method Records is not valid: {0} "},
		{CYNVE0255E, CYNVE0255E + " " + "Max Message Length is not valid: {0} "},
		{CYNVE0256E, CYNVE0256E + " " + "Threshold 1 is not valid: {0} "},
		{CYNVE0257E, CYNVE0257E + " " + "Threshold 2 is not valid: {0} "},
		{CYNVE0258E, CYNVE0258E + " " + "Threshold is not valid: {0} "},
		{CYNVE0259E, CYNVE0259E + " " + "Duration is not valid: : {0} "},
		{CYNVE0260E, CYNVE0260E + " " + "Start date is not valid: : {0} "},
		{CYNVE0261E, CYNVE0261E + " " + "End date is not valid: {0} "},
		{CYNVE0262E, CYNVE0262E + " " + "Date range is not valid: {0} "},
		{CYNVE0263E, CYNVE0263E + " " + "Response time is not valid: {0} "},
		{CYNVE0264E, CYNVE0264E + " " + "Port number is not valid: : {0} "},
		{CYNVE0265E, CYNVE0265E + " " + "SNMP Host/IP is not valid: {0} "},
		{CYNVE0266E, CYNVE0266E + " " + "SNMP Community is not valid: {0} "},
		{CYNVE0267I, CYNVE0267I + " " + "System properties validated and saved."},
		{CYNVE0270E, CYNVE0270E + " " + "Message Dispatcher is unavailable."},
		{CYNVE0271I, CYNVE0271I + " " + "Testing SNMP message sent to {0} on port {1} with community {2} passed."},
		{CYNVE0272E, CYNVE0272E + " " + "Testing SNMP message sent to {0} on port {1} with community {2}failed."},
		{CYNVE0273E, CYNVE0273E + " " + "Cannot save SNMP setting."},
		{CYNVE0280E, CYNVE0280E + " " + "Schedule {0} event already exists."},
		{CYNVE0281I, CYNVE0281I + " " + "Schedule: {0} created."},
		{CYNVE0282E, CYNVE0282E + " " + "Schedule name is not valid{0} "},
		{CYNVE0283E, CYNVE0283E + " " + "Schedule name: {0} already exists."},
		{CYNVE0284I, CYNVE0284I + " " + "Schedule is added to: {0} "},
		{CYNVE0285I, CYNVE0285I + " " + "Schedule: {0} is deleted"},
		{CYNVE0290E, CYNVE0290E + " " + "Schedule name: {0} not selected."},
		{CYNVE0291E, CYNVE0291E + " " + "Schedule name is not valid: {0} "},
		{CYNVE0292E, CYNVE0292E + " " + "Schedule name: {0} already exists."},
		{CYNVE0293I, CYNVE0293I + " " + "Schedule name: {0} duplicated."},
		{CYNVE0301E, CYNVE0301E + " " + "L1 Sampling Rate is not valid{0} "},
		{CYNVE0302E, CYNVE0302E + " " + "L2 sampling rate is not valid{0} "},
		{CYNVE0303E, CYNVE0303E + " " + "L3 sampling rate is not valid{0} "},
		{CYNVE0304I, CYNVE0304I + " " + "Group schedule has changed."},
		{CYNVE0311E, CYNVE0311E + " " + "L1 sampling rate is not valid{0} "},
		{CYNVE0312E, CYNVE0312E + " " + "L2 sampling rate is not valid{0} "},
		{CYNVE0313E, CYNVE0313E + " " + "L3 sampling rate is not valid{0} "},
		{CYNVE0314I, CYNVE0314I + " " + "Data Collector Server:{0}schedule has changed."},
		{CYNVE0321E, CYNVE0321E + " " + "L1 sampling rate is not valid{0} "},
		{CYNVE0322E, CYNVE0322E + " " + "L2 sampling rate is not valid{0} "},
		{CYNVE0323E, CYNVE0323E + " " + "L3 sampling rate is not valid{0} "},
		{CYNVE0324I, CYNVE0324I + " " + "The All-servers schedule has changed."},
		{CYNVE0431I, CYNVE0431I + " " + "Kernel link clicked."},
		{CYNVE0432I, CYNVE0432I + " " + "Data Collector link clicked."},
		{CYNVE0433I, CYNVE0433I + " " + "Data Collector link clicked."},
		{CYNVE0434I, CYNVE0434I + " " + "Publish Server link clicked."},
		{CYNVE0435I, CYNVE0435I + " " + "Archive Agent link clicked."},
		{CYNVE0436I, CYNVE0436I + " " + "Email link clicked."},
		{CYNVE0437I, CYNVE0437I + " " + "GPS link clicked."},
		{CYNVE0438I, CYNVE0438I + " " + "Polling agent link clicked."},
		{CYNVE0439E, CYNVE0439E + " " + "Unable to display self-diagnosis page."},
		{CYNVE0413I, CYNVE0413I + " " + "Component panel displayed"},
		{CYNVE0420E, CYNVE0420E + " " + "No Kernel available."},
		{CYNVE0421E, CYNVE0421E + " " + "Unable to contact Kernel."},
		{CYNVE0422E, CYNVE0422E + " " + "Unable to contact Polling Agent.{0} "},
		{CYNVE0423E, CYNVE0423E + " " + "Unable to contact Message Dispatcher.{0} "},
		{CYNVE0424E, CYNVE0424E + " " + "Unable to contact Global Publish Server.{0} "},
		{CYNVE0425E, CYNVE0425E + " " + "Unable to contact Data Collector.{0} "},
		{CYNVE0426E, CYNVE0426E + " " + "Unable to contact Publish Server.{0} "},
		{CYNVE0427E, CYNVE0427E + " " + "Unable to contact Archive Agent.{0} "},
		{CYNVE0428I, CYNVE0428I + " " + "Data Collector(Probe) is not available."},
		{CYNVE0429I, CYNVE0429I + " " + "Component link: {0} on left panel is shown correctly."},
		{CYNVE1430I, CYNVE1430I + " " + "Component link: {0} on left panel is shown correctly."},
		{CYNVE1431E, CYNVE1431E + " " + "Left-side component panel is not shown correctly."},
		{CYNVE0950E, CYNVE0950E + " " + "Port number is not valid: {0} "},
		{CYNVE0951E, CYNVE0951E + " " + "Cannot add Web server."},
		{CYNVE0952E, CYNVE0952E + " " + "Cannot display Web server."},
		{CYNVE0953E, CYNVE0953E + " " + "HostName/IP Address is not valid: {0} "},
		{CYNVE0954I, CYNVE0954I + " " + "Web server with hostname: {0} and Port Number: {1} is added."},
		{CYNVE0955E, CYNVE0955E + " " + "HostName/IP Address: {0} cannot be added."},
		{CYNVE0956E, CYNVE0956E + " " + "Port is not valid: {0}, Port number should be in the range of 1 - 65535."},
		{CYNVE0960E, CYNVE0960E + " " + "Problem deleting Web server whose IP and port is: {0} "},
		{CYNVE0961E, CYNVE0961E + " " + "Cannot delete Web server whose IP and port is: {0} "},
		{CYNVE0962I, CYNVE0962I + " " + "Delete Web server whose IP and port is: {0} "},
		{CYNVE1020E, CYNVE1020E + " " + "Cannot display Web server."},
		{CYNVE1940E, CYNVE1940E + " " + "Invalid method profile duration: {0} "}
	};
}
