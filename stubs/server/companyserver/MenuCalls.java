/*
 * Part of the company server stand-in (see CompanyServer): the main menu's calls: rights, role switches, balance,
 * badge counts, push registration and error reports (issue 3).
 */
package companyserver;

class MenuCalls {

    static void register(CompanyServer server) {
    }
}
