package database.cache

/** The cache of companies. */
class CompanyCache

/** The cache of trends. */
class TrendCache

/** The cache of home pages. */
class HomepageCache
