/*
 * Delivers a downloaded project list to a ProjectsFragment as a Runnable and does nothing if the
 * fragment is not ready. The stored flag decides whether the list is shown as offline or online
 * projects. It then refreshes the list and tells each projects observer which mode was used.
 */
package app.home;

import java.util.ArrayList;

import projects.ProjectsObserver;

public final class ProjectsDownloadedTask implements Runnable {
    public final ArrayList downloadedProjects;
    public final boolean offline;
    public final ProjectsFragment owner;

    @Override
    public final void run() {
        if (owner.isReady) {
            if (offline) {
                owner.showOfflineProjects(downloadedProjects);
            } else {
                owner.showOnlineProjects(downloadedProjects);
            }
            owner.refreshList();
            for (ProjectsObserver observer : owner.observers.listeners) {
                observer.onProjectsDownloaded(offline);
            }
        }
    }

    public ProjectsDownloadedTask(ProjectsFragment owner, boolean offline, ArrayList downloadedProjects) {
        this.owner = owner;
        this.offline = offline;
        this.downloadedProjects = downloadedProjects;
    }
}
