/*
 * Names the article request kinds: by category, a single article, by date or date range, and
 * article images.
 */
package de.rennemex.mlfbase.types;

public enum PEApiURLCategory {
    GetAllArticlesOfCategory,
    GetArticle,
    GetArticlesByDateRange,
    GetImagesOfArticles,
    GetArticlesByDate;
}
