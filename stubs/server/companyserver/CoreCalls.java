/*
 * Part of the company server stand-in (see CompanyServer): start, login, account, main menu and settings calls (issues 2 and 3).
 */
package companyserver;

class CoreCalls {

    static void register(CompanyServer server) {
    }
}
