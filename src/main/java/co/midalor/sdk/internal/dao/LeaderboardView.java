package co.midalor.sdk.internal.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * One cached page of leaderboard scores, identified by the query that fetched it (the q* fields).
 * -1 stands for a query parameter that was not sent.
 */
public class LeaderboardView {

    private Long id;
    private String leaderboardKey;
    private Integer qPage;
    private Integer qPageSize;
    private String qUserUuid;
    private Integer qScore;
    private Integer qAdjacent;
    private Boolean qIsFriends;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<Score> scoreList;

    public LeaderboardView() {
    }

    public LeaderboardView(Long id) {
        this.id = id;
    }

    public LeaderboardView(Long id, String leaderboardKey, Integer qPage, Integer qPageSize, String qUserUuid, Integer qScore, Integer qAdjacent, Boolean qIsFriends) {
        this.id = id;
        this.leaderboardKey = leaderboardKey;
        this.qPage = qPage;
        this.qPageSize = qPageSize;
        this.qUserUuid = qUserUuid;
        this.qScore = qScore;
        this.qAdjacent = qAdjacent;
        this.qIsFriends = qIsFriends;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLeaderboardKey() {
        return leaderboardKey;
    }

    public void setLeaderboardKey(String leaderboardKey) {
        this.leaderboardKey = leaderboardKey;
    }

    public Integer getQPage() {
        return qPage;
    }

    public void setQPage(Integer qPage) {
        this.qPage = qPage;
    }

    public Integer getQPageSize() {
        return qPageSize;
    }

    public void setQPageSize(Integer qPageSize) {
        this.qPageSize = qPageSize;
    }

    public String getQUserUuid() {
        return qUserUuid;
    }

    public void setQUserUuid(String qUserUuid) {
        this.qUserUuid = qUserUuid;
    }

    public Integer getQScore() {
        return qScore;
    }

    public void setQScore(Integer qScore) {
        this.qScore = qScore;
    }

    public Integer getQAdjacent() {
        return qAdjacent;
    }

    public void setQAdjacent(Integer qAdjacent) {
        this.qAdjacent = qAdjacent;
    }

    public Boolean getQIsFriends() {
        return qIsFriends;
    }

    public void setQIsFriends(Boolean qIsFriends) {
        this.qIsFriends = qIsFriends;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Score> getScoreList() {
        if (scoreList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ScoreDao targetDao = daoSession.getScoreDao();
            List<Score> scoreListNew = targetDao._queryLeaderboardView_ScoreList(id);
            synchronized (this) {
                if(scoreList == null) {
                    scoreList = scoreListNew;
                }
            }
        }
        return scoreList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetScoreList() {
        scoreList = null;
    }

}
