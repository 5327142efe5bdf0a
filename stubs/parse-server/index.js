// Local stand-in Parse Server backend for the app (tests and development only).
// Started by start.sh, which passes the run directory and database URI via env.
// Serves Parse at http://127.0.0.1:1337/parse and ./public at /public.

const fs = require("fs");
const path = require("path");
const RUN_DIR = process.env.HLOOK_PARSE_RUN_DIR || "/tmp/hlook-parse";
const DATABASE_URI = process.env.DATABASE_URI || "postgres://postgres@127.0.0.1:5433/hlook";

// Work in the run directory before loading parse-server: its logger and the files
// adapter write to ./logs and ./files relative to the working directory.
fs.mkdirSync(RUN_DIR, { recursive: true });
process.chdir(RUN_DIR);
fs.writeFileSync(path.join(RUN_DIR, "parse.pid"), String(process.pid));

const express = require("express");
const { ParseServer } = require("parse-server");
const FSFilesAdapter = require("@parse/fs-files-adapter");
const { PostgresStorageAdapter } = require("parse-server/lib/Adapters/Storage/Postgres/PostgresStorageAdapter");

// Postgres adapter answers an unconstrained count (e.g. master-key count in cloud code)
// with pg_class.reltuples, an estimate that is 0 on a fresh database: force exact counts.
const estimatedCount = PostgresStorageAdapter.prototype.count;
PostgresStorageAdapter.prototype.count = function (className, schema, query, readPreference) {
  return estimatedCount.call(this, className, schema, query, readPreference, false);
};

const HOST = "127.0.0.1";
const PORT = 1337;
const SERVER_URL = `http://${HOST}:${PORT}/parse`;

async function main() {
  const server = new ParseServer({
    appId: "hlook",
    masterKey: "hlook-master", // local only
    serverURL: SERVER_URL,
    publicServerURL: SERVER_URL,
    databaseURI: DATABASE_URI,
    cloud: path.join(__dirname, "cloud", "main.js"),
    directAccess: false,
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: "" }),
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
    allowClientClassCreation: true,
    logsFolder: path.join(RUN_DIR, "logs"),
  });
  await server.start();

  const app = express();
  app.use("/public", express.static(path.join(__dirname, "public")));
  app.use("/parse", server.app);
  app.listen(PORT, HOST, () => console.log(`parse-server stand-in listening on ${SERVER_URL}`));
}

main().catch((e) => {
  console.error("parse-server stand-in failed to start:", e);
  process.exit(1);
});
