// Cloud Code of the local stand-in Parse Server backend for the app.
// Holds the app's cloud functions; every answer is computed from stored data.
// With directAccess: false, Parse queries made here go over REST to serverURL.
//
// Classes:
//   _User     the people (fields set by signUp, the app's profile and settings screens)
//   UserData  a link between two people: user1, user2 (pointers), type ("hilook" | "hangouts"),
//             state ("request" | "match" | "block"), cleared1 / cleared2 (true once user1 / user2
//             cleared the row from their own requests or matches list; the other side still sees it).
//             A request goes user1 (sender) -> user2 (receiver); a block has user1 = the blocker.
//   Room      a chat room: user1 (creator), user2, type, userData (the row), closes_at (Date)
//   Message   room (pointer), user (sender), text
//
// Answers the Android client expects:
//   lists   {count: total, results: [Parse.Object], extras: [{distance_between: meters}]}
//   counts  {count}
//   single  a Parse.Object whose user pointers come included

const PAGE_SIZE = 20;           // rows per page of every list
const ROOM_HOURS = 24;          // a chat room stays open this long
const DAILY_ROOMS = 20;         // new rooms a non-subscriber may open per day (server time)
const DAILY_LIMIT_MESSAGE = "20"; // the client recognises this error message
const DEFAULT_MAX_DISTANCE = 150; // meters
const EARTH_RADIUS_M = 6371000;

const MASTER = { useMasterKey: true };
const GENDER_OF_INTEREST = { men: "male", women: "female" };
const TYPES = ["hilook", "hangouts"];

// ---------- helpers ----------

function fail(message) {
  return new Parse.Error(Parse.Error.SCRIPT_FAILED, message);
}

/** The signed-in caller, read fresh from the database (location and settings may have changed). */
async function me(request) {
  if (!request.user) throw fail("Please sign in again");
  return new Parse.Query(Parse.User).get(request.user.id, MASTER);
}

function userPointer(id) {
  return Parse.User.createWithoutData(id);
}

function pointerTo(className, id) {
  return Parse.Object.extend(className).createWithoutData(id);
}

async function getUser(id) {
  if (!id || typeof id !== "string") throw fail("Missing person");
  try {
    return await new Parse.Query(Parse.User).get(id, MASTER);
  } catch (e) {
    throw fail("This person does not exist");
  }
}

function requireType(type) {
  if (!TYPES.includes(type)) throw fail("Unknown type");
  return type;
}

function skipParam(request) {
  const skip = parseInt(request.params.skip, 10);
  return Number.isFinite(skip) && skip > 0 ? skip : 0;
}

function idOf(pointer) {
  return pointer ? pointer.id : undefined;
}

/** True when the user (id) is user1 or user2 of a UserData row or Room. */
function isMember(object, userId) {
  return idOf(object.get("user1")) === userId || idOf(object.get("user2")) === userId;
}

function otherUser(object, userId) {
  return idOf(object.get("user1")) === userId ? object.get("user2") : object.get("user1");
}

/** Great-circle distance in meters between two GeoPoints, or null if one is missing. */
function haversine(a, b) {
  if (!a || !b) return null;
  const rad = (deg) => (deg * Math.PI) / 180;
  const dLat = rad(b.latitude - a.latitude);
  const dLon = rad(b.longitude - a.longitude);
  const h = Math.sin(dLat / 2) ** 2
    + Math.cos(rad(a.latitude)) * Math.cos(rad(b.latitude)) * Math.sin(dLon / 2) ** 2;
  return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
}

/** Distance for the client's extras: meters rounded to centimeters, 0 when unknown. */
function extra(distance) {
  return { distance_between: distance == null ? 0 : Math.round(distance * 100) / 100 };
}

// One request per object: this server's /batch route (used by destroyAll/saveAll) fails.
function destroyEach(objects) {
  return Promise.all(objects.map((object) => object.destroy(MASTER)));
}

function saveEach(objects) {
  return Promise.all(objects.map((object) => object.save(null, MASTER)));
}

function pageAnswer(count, results, extras) {
  return { count, results, extras };
}

/** ACL: readable by the given users, writable only with the master key. */
function privateAcl(...userIds) {
  const acl = new Parse.ACL();
  for (const id of userIds) if (id) acl.setReadAccess(id, true);
  return acl;
}

/** Query of UserData rows linking the two people, in either direction. */
function rowsBetween(idA, idB) {
  const ab = new Parse.Query("UserData").equalTo("user1", userPointer(idA)).equalTo("user2", userPointer(idB));
  const ba = new Parse.Query("UserData").equalTo("user1", userPointer(idB)).equalTo("user2", userPointer(idA));
  return Parse.Query.or(ab, ba);
}

/** Ids of everyone linked to me by any UserData row (request either way, match, block). */
async function linkedUserIds(myId) {
  const rows = await Parse.Query.or(
    new Parse.Query("UserData").equalTo("user1", userPointer(myId)),
    new Parse.Query("UserData").equalTo("user2", userPointer(myId))
  ).findAll(MASTER);
  return new Set(rows.map((row) => idOf(otherUser(row, myId))));
}

async function getRow(id) {
  if (!id || typeof id !== "string") throw fail("Missing request");
  const row = await new Parse.Query("UserData").include("user1").include("user2").get(id, MASTER).catch(() => null);
  if (!row) throw fail("This request no longer exists");
  return row;
}

async function getRoom(id) {
  if (!id || typeof id !== "string") throw fail("Missing room");
  const room = await new Parse.Query("Room").include("user1").include("user2").get(id, MASTER).catch(() => null);
  if (!room) throw fail("This room no longer exists");
  return room;
}

async function getMemberRoom(id, myId) {
  const room = await getRoom(id);
  if (!isMember(room, myId)) throw fail("This room is not yours");
  return room;
}

function isOpen(room) {
  const closesAt = room.get("closes_at");
  return closesAt instanceof Date && closesAt.getTime() > Date.now();
}

async function newRow(fromId, toId, type, state) {
  const row = new Parse.Object("UserData");
  row.set({
    user1: userPointer(fromId), user2: userPointer(toId), type, state, cleared1: false, cleared2: false,
  });
  row.setACL(privateAcl(fromId, toId));
  await row.save(null, MASTER);
  return getRow(row.id);
}

/** Creates a request me -> person of the type; answers an existing request/match of that type instead. */
async function sendRequest(request, type) {
  const user = await me(request);
  const person = await getUser(request.params.objectId);
  if (person.id === user.id) throw fail("You cannot send yourself a request");
  const rows = await rowsBetween(user.id, person.id).findAll(MASTER);
  if (rows.some((row) => row.get("state") === "block")) throw fail("This person is not available");
  const existing = rows.find((row) => row.get("type") === type);
  if (existing) return getRow(existing.id);
  return newRow(user.id, person.id, type, "request");
}

/** The receiver turns a request row of the type into a match. */
async function acceptRequest(request, type) {
  const user = await me(request);
  const row = await getRow(request.params.objectId);
  if (idOf(row.get("user2")) !== user.id) throw fail("This request is not yours");
  if (row.get("type") !== type) throw fail("This is not a " + type + " request");
  if (row.get("state") === "match") return row;
  if (row.get("state") !== "request") throw fail("This request no longer exists");
  row.set({ state: "match", cleared1: false, cleared2: false });
  await row.save(null, MASTER);
  return getRow(row.id);
}

/** Finds my row to the person in the given state/type, deletes it, answers it with both users. */
async function removeMyRow(request, state, type) {
  const user = await me(request);
  const person = await getUser(request.params.objectId);
  const query = new Parse.Query("UserData")
    .equalTo("user1", userPointer(user.id)).equalTo("user2", userPointer(person.id)).equalTo("state", state)
    .include("user1").include("user2");
  if (type) query.equalTo("type", type);
  const rows = await query.findAll(MASTER);
  if (rows.length === 0) throw fail("Nothing to undo");
  await destroyEach(rows);
  return rows[0];
}

/** Page of people with their distance to me, nearest first, those without a known distance last. */
function pageOfPeople(people, myLocation, skip) {
  const withDistance = people.map((person) => ({ person, distance: haversine(myLocation, person.get("location")) }));
  withDistance.sort((a, b) => {
    const da = a.distance == null ? Infinity : a.distance;
    const db = b.distance == null ? Infinity : b.distance;
    return da - db || (a.person.id < b.person.id ? -1 : 1);
  });
  const page = withDistance.slice(skip, skip + PAGE_SIZE);
  return pageAnswer(withDistance.length, page.map((p) => p.person), page.map((p) => extra(p.distance)));
}

/** Page of UserData rows (users included) with the distance between me and the other person. */
async function pageOfRows(query, user, skip) {
  const count = await query.count(MASTER);
  const rows = await query.include("user1").include("user2").descending("createdAt")
    .skip(skip).limit(PAGE_SIZE).find(MASTER);
  const extras = rows.map((row) => {
    const other = otherUser(row, user.id);
    return extra(haversine(user.get("location"), other && other.get("location")));
  });
  return pageAnswer(count, rows, extras);
}

function receivedRequestsQuery(myId) {
  return new Parse.Query("UserData")
    .equalTo("user2", userPointer(myId)).equalTo("state", "request").equalTo("cleared2", false);
}

function myMatchesQuery(myId) {
  return Parse.Query.or(
    new Parse.Query("UserData").equalTo("user1", userPointer(myId)).equalTo("cleared1", false),
    new Parse.Query("UserData").equalTo("user2", userPointer(myId)).equalTo("cleared2", false)
  ).equalTo("state", "match");
}

function myOpenRoomsQuery(myId) {
  return Parse.Query.or(
    new Parse.Query("Room").equalTo("user1", userPointer(myId)),
    new Parse.Query("Room").equalTo("user2", userPointer(myId))
  ).greaterThan("closes_at", new Date());
}

function toDate(value) {
  if (value == null || value === "") return undefined;
  if (value.__type === "Date" && value.iso) return new Date(value.iso);
  const date = new Date(value instanceof Date ? value.getTime() : value);
  return isNaN(date.getTime()) ? undefined : date;
}

function toGeoPoint(value) {
  if (!value) return undefined;
  const latitude = Number(value.latitude);
  const longitude = Number(value.longitude);
  if (!Number.isFinite(latitude) || !Number.isFinite(longitude)) return undefined;
  return new Parse.GeoPoint(latitude, longitude);
}

function hangoutNames(user) {
  return [1, 2, 3, 4]
    .map((n) => user.get("hangout" + n))
    .filter((name) => typeof name === "string" && name.trim() !== "")
    .map((name) => name.trim().toLowerCase());
}

// ---------- sign up ----------

Parse.Cloud.define("signUp", async (request) => {
  const p = request.params;
  const username = typeof p.username === "string" ? p.username.trim() : "";
  if (!username) throw fail("Please enter a username");
  if (typeof p.password !== "string" || p.password === "") throw fail("Please enter a password");
  const taken = await new Parse.Query(Parse.User).equalTo("username", username).first(MASTER);
  if (taken) throw fail("This username is already taken");

  const user = new Parse.User();
  user.set({ username, password: p.password });
  const strings = ["name", "gender", "interested_in", "tips", "image_url", "city", "country",
    "authentication_method", "registration_id", "device", "hangout1", "hangout2", "hangout3", "hangout4"];
  for (const key of strings) if (p[key] != null) user.set(key, String(p[key]));
  const birthdate = toDate(p.birthdate);
  if (birthdate) user.set("birthdate", birthdate);
  const lastLogin = toDate(p.last_login);
  if (lastLogin) user.set("last_login", lastLogin);
  const location = toGeoPoint(p.location);
  if (location) user.set("location", location);
  user.set("login", p.login == null ? true : p.login === true || p.login === "true");
  user.set({
    feet_or_meter: "meter", max_distance: DEFAULT_MAX_DISTANCE, hilook_visible: true, hangouts_visible: true,
    notifications: true, hide_ads: false, active: true,
  });
  try {
    await user.signUp(null, MASTER);
  } catch (e) {
    if (e.code === Parse.Error.USERNAME_TAKEN) throw fail("This username is already taken");
    throw fail(e.message || "Could not create the account");
  }
  return { ok: true, objectId: user.id };
});

// ---------- H!LooK page ----------

Parse.Cloud.define("getHilooks", async (request) => {
  const user = await me(request);
  const myLocation = user.get("location");
  if (!myLocation) return pageAnswer(0, [], []);
  const maxDistance = Number(user.get("max_distance")) || DEFAULT_MAX_DISTANCE;
  const query = new Parse.Query(Parse.User)
    .equalTo("active", true).equalTo("hilook_visible", true).exists("location").notEqualTo("objectId", user.id);
  const gender = GENDER_OF_INTEREST[user.get("interested_in")];
  if (gender) query.equalTo("gender", gender);
  const [people, linked] = await Promise.all([query.findAll(MASTER), linkedUserIds(user.id)]);
  const near = people.filter((person) =>
    !linked.has(person.id) && haversine(myLocation, person.get("location")) <= maxDistance);
  return pageOfPeople(near, myLocation, skipParam(request));
});

Parse.Cloud.define("hilookRequest", (request) => sendRequest(request, "hilook"));

Parse.Cloud.define("unHilookRequest", (request) => removeMyRow(request, "request", "hilook"));

Parse.Cloud.define("blockRequest", async (request) => {
  const user = await me(request);
  const person = await getUser(request.params.objectId);
  if (person.id === user.id) throw fail("You cannot block yourself");
  const rows = await rowsBetween(user.id, person.id).findAll(MASTER);
  const mine = rows.find((row) => row.get("state") === "block" && idOf(row.get("user1")) === user.id);
  const others = rows.filter((row) => row.get("state") !== "block");
  await destroyEach(others);
  // A block hides us from each other everywhere: our open chat rooms close now.
  const openRooms = await Parse.Query.or(
    new Parse.Query("Room").equalTo("user1", userPointer(user.id)).equalTo("user2", userPointer(person.id)),
    new Parse.Query("Room").equalTo("user1", userPointer(person.id)).equalTo("user2", userPointer(user.id))
  ).greaterThan("closes_at", new Date()).findAll(MASTER);
  openRooms.forEach((room) => room.set("closes_at", new Date()));
  await saveEach(openRooms);
  if (mine) return getRow(mine.id);
  const type = TYPES.includes(request.params.type) ? request.params.type : "hilook";
  return newRow(user.id, person.id, type, "block");
});

Parse.Cloud.define("unBlockRequest", (request) => removeMyRow(request, "block"));

// ---------- My hangouts page ----------

Parse.Cloud.define("getHangouts", async (request) => {
  const user = await me(request);
  const mine = new Set(hangoutNames(user));
  if (mine.size === 0) return pageAnswer(0, [], []);
  const query = new Parse.Query(Parse.User)
    .equalTo("active", true).equalTo("hangouts_visible", true).notEqualTo("objectId", user.id);
  const [people, linked] = await Promise.all([query.findAll(MASTER), linkedUserIds(user.id)]);
  const sharing = people.filter((person) =>
    !linked.has(person.id) && hangoutNames(person).some((name) => mine.has(name)));
  return pageOfPeople(sharing, user.get("location"), skipParam(request));
});

Parse.Cloud.define("hangoutsRequest", (request) => sendRequest(request, "hangouts"));

// ---------- requests ----------

Parse.Cloud.define("getRequests", async (request) => {
  const user = await me(request);
  const type = requireType(request.params.type);
  return pageOfRows(receivedRequestsQuery(user.id).equalTo("type", type), user, skipParam(request));
});

Parse.Cloud.define("approachRequest", (request) => acceptRequest(request, "hilook"));

Parse.Cloud.define("hiBackRequest", (request) => acceptRequest(request, "hangouts"));

Parse.Cloud.define("clearRequests", async (request) => {
  const user = await me(request);
  const type = requireType(request.params.type);
  const rows = await receivedRequestsQuery(user.id).equalTo("type", type).findAll(MASTER);
  rows.forEach((row) => row.set("cleared2", true));
  await saveEach(rows);
  return { count: rows.length };
});

Parse.Cloud.define("getRequestsCount", async (request) => {
  const user = await me(request);
  return { count: await receivedRequestsQuery(user.id).count(MASTER) };
});

// ---------- matches ----------

Parse.Cloud.define("getMatches", async (request) => {
  const user = await me(request);
  const type = requireType(request.params.type);
  return pageOfRows(myMatchesQuery(user.id).equalTo("type", type), user, skipParam(request));
});

Parse.Cloud.define("clearMatches", async (request) => {
  const user = await me(request);
  const type = requireType(request.params.type);
  const rows = await myMatchesQuery(user.id).equalTo("type", type).findAll(MASTER);
  rows.forEach((row) => row.set(idOf(row.get("user1")) === user.id ? "cleared1" : "cleared2", true));
  await saveEach(rows);
  return { count: rows.length };
});

Parse.Cloud.define("getMatchesCount", async (request) => {
  const user = await me(request);
  return { count: await myMatchesQuery(user.id).count(MASTER) };
});

// ---------- chat rooms and messages ----------

Parse.Cloud.define("createChatRoom", async (request) => {
  const user = await me(request);
  const row = await getRow(request.params.objectId);
  if (!isMember(row, user.id) || row.get("state") === "block") throw fail("This person is not available");

  const open = await new Parse.Query("Room").equalTo("userData", pointerTo("UserData", row.id))
    .greaterThan("closes_at", new Date()).include("user1").include("user2").first(MASTER);
  if (open) return open;

  const isSuper = request.params.isSuper === true || request.params.isSuper === "true";
  if (!isSuper) {
    const startOfToday = new Date();
    startOfToday.setHours(0, 0, 0, 0);
    const createdToday = await new Parse.Query("Room").equalTo("user1", userPointer(user.id))
      .greaterThanOrEqualTo("createdAt", startOfToday).count(MASTER);
    if (createdToday >= DAILY_ROOMS) throw fail(DAILY_LIMIT_MESSAGE);
  }

  const other = otherUser(row, user.id);
  const room = new Parse.Object("Room");
  room.set({
    user1: userPointer(user.id),
    user2: userPointer(other.id),
    type: row.get("type"), // the row decides; the client's "type" param is not needed
    userData: pointerTo("UserData", row.id),
    closes_at: new Date(Date.now() + ROOM_HOURS * 3600 * 1000),
  });
  room.setACL(privateAcl(user.id, other.id));
  await room.save(null, MASTER);
  return getRoom(room.id);
});

Parse.Cloud.define("getRoomById", async (request) => {
  const user = await me(request);
  return getMemberRoom(request.params.objectId, user.id);
});

Parse.Cloud.define("getRooms", async (request) => {
  const user = await me(request);
  const query = myOpenRoomsQuery(user.id);
  const count = await query.count(MASTER);
  const rooms = await query.include("user1").include("user2").descending("createdAt")
    .skip(skipParam(request)).limit(PAGE_SIZE).find(MASTER);
  const extras = rooms.map((room) =>
    extra(haversine(user.get("location"), otherUser(room, user.id).get("location"))));
  return pageAnswer(count, rooms, extras);
});

Parse.Cloud.define("getRoomsCount", async (request) => {
  const user = await me(request);
  return { count: await myOpenRoomsQuery(user.id).count(MASTER) };
});

Parse.Cloud.define("getMessages", async (request) => {
  const user = await me(request);
  const room = await getMemberRoom(request.params.roomId, user.id);
  const query = new Parse.Query("Message").equalTo("room", room);
  const count = await query.count(MASTER);
  const messages = await query.include("user").descending("createdAt")
    .skip(skipParam(request)).limit(PAGE_SIZE).find(MASTER);
  return { count, results: messages };
});

Parse.Cloud.define("sendMessage", async (request) => {
  const user = await me(request);
  const text = typeof request.params.text === "string" ? request.params.text : "";
  if (text.trim() === "") throw fail("Please write a message");
  const room = await getMemberRoom(request.params.roomId, user.id);
  if (!isOpen(room)) throw fail("This room is closed");
  const message = new Parse.Object("Message");
  message.set({ room: pointerTo("Room", room.id), user: userPointer(user.id), text });
  message.setACL(privateAcl(idOf(room.get("user1")), idOf(room.get("user2"))));
  await message.save(null, MASTER);
  return new Parse.Query("Message").include("user").get(message.id, MASTER);
});

// ---------- deleted accounts ----------

// A deleted person leaves no requests, matches or rooms in other people's lists (their included
// user would be missing).
Parse.Cloud.afterDelete(Parse.User, async (request) => {
  const gone = userPointer(request.object.id);
  for (const className of ["UserData", "Room"]) {
    const rows = await Parse.Query.or(new Parse.Query(className).equalTo("user1", gone),
      new Parse.Query(className).equalTo("user2", gone)).findAll(MASTER);
    await destroyEach(rows);
  }
});
