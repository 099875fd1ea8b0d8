/*
 * Part of the company server stand-in (see CompanyServer): the web module pages, the picture stream and production progress (issue 4).
 */
package companyserver;

class WebCalls {

    static void register(CompanyServer server) {
    }
}
